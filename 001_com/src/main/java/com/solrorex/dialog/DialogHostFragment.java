/*
 * Hosts a `CommonDialog` inside a support `DialogFragment`. `showDialog` stores a `DialogCreator`
 * and a `DialogCallback` in the arguments, and `show` either reuses the fragment already tagged
 * `PPDialogFragment` when both callbacks share a non-empty key, or dismisses it and adds this one.
 * `onCreateDialog` builds and binds the dialog from the creator. `onDismiss` notifies the callback
 * and finishes an `LTDialogActivity` host.
 */
package com.solrorex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.solrorex.activity.LTDialogActivity;

/**
 * Fragment for dialog that responsible for dialog life cycle.
 */
public class DialogHostFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CommonDialog dialog;
        Bundle bundle = getArguments();

        DialogCreator creator = (DialogCreator) bundle.getSerializable("PPIDialogCreator");
        DialogCallback listener = (DialogCallback) bundle.getSerializable("PPIDialogView");
        // Remove creator and listener from arguments.

        bundle.remove("PPIDialogCreator");
        bundle.remove("PPIDialogView");

        if (savedInstanceState == null && creator != null) {
            dialog = creator.createDialog(getActivity());
            // The listener is set before `bindDialog` and before the dialog's own `onCreate`, so
            // `adjustLayout` and the click callbacks take effect.
            dialog.setListener(listener);

            creator.bindDialog(dialog);

            dialog.setCanceledOnTouchOutside(dialog.isCanceledOnTouchOutside());
            // Cancelability is set on the fragment because the fragment's setting is what governs
            // the dialog it hosts.
            setCancelable(dialog.isCancelable());

            if (listener != null) {
                listener.onCreated(getActivity(), dialog);
            }
        } else {
            // Restored state or no creator: close the host
            // instead of showing the dialog.
            if (getActivity() instanceof LTDialogActivity) {
                getActivity().finish();
            } else {
                dismissAllowingStateLoss();
            }

            // Return an empty placeholder dialog.
            dialog = new CommonDialog(getActivity());
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialog != null) {
            // Assumes every dialog hosted here is a `CommonDialog`, which `onCreateDialog`
            // guarantees.
            DialogCallback listener = ((CommonDialog) dialog).getListener();

            if (listener != null) {
                listener.onDismissed(getActivity(), dialog);
            }

            if (getActivity() instanceof LTDialogActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Looks up the fixed tag `PPDialogFragment`, the only tag `showDialog` passes.
        DialogHostFragment previous = (DialogHostFragment) manager
          .findFragmentByTag("PPDialogFragment");

        // If the showing dialog has the same non-empty key, it is reused: the new callback gets
        // onShown and nothing new is added.
        if (previous != null && previous.isAdded()) {
            CommonDialog dialog = (CommonDialog) previous.getDialog();
            DialogCallback listener = dialog.getListener();

            Bundle bundle = getArguments();

            if (listener != null && bundle != null) {
                DialogCallback callback = (DialogCallback) bundle
                  .getSerializable("PPIDialogView");

                if (callback != null) {
                    if (!TextUtils.isEmpty(callback.getKey())) {
                        // Example: the shown callback has key `"upgrade"` and the new one has
                        // `"upgrade"`, so `onShown` runs and nothing new is added. If the new key
                        // is empty or differs, the previous fragment is dismissed and this one is
                        // added.
                        if (listener.getKey().equals(callback.getKey())) {
                            callback.onShown(previous.getActivity(), dialog);
                            return;
                        }
                    }
                }
            }
            previous.dismissAllowingStateLoss();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    public static void showDialog(FragmentActivity activity, DialogCreator creator,
                                  DialogCallback modifier) {
        // Any exception during setup or showing is only printed, and no dialog appears.
        try {
            DialogHostFragment dialogFragment = new DialogHostFragment();
            Bundle data = new Bundle();
            if (creator != null) {
                data.putSerializable("PPIDialogCreator", creator);
            }

            if (modifier != null) {
                data.putSerializable("PPIDialogView", modifier);
            }

            dialogFragment.setArguments(data);
            dialogFragment.show(activity.getSupportFragmentManager(), "PPDialogFragment");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
