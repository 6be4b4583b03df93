/*
 * A dialog whose parts (title, subtitle, content text or a custom content layout, and left and
 * right buttons) are chosen by overridable getters that the constructor reads; only parts with a
 * non-zero resource id or non-null text are made visible. Because those getters run inside the
 * constructor, subclass overrides execute before the subclass's own field initializers and must
 * not depend on them. `onCreate` shows the prebuilt view with a transparent background and a
 * fullscreen flag. Window layout comes from the `DialogCallback` if one was set before the dialog
 * is created. Button clicks are routed to that same callback.
 */
package com.solrorex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chestnutwy.R;

/**
 * Custom Dialog
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Inflated without a parent in the constructor and passed to `setContentView` only in
     * `onCreate`.
     */
    private View contentView;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Stays null when the matching getters supply neither a resource id nor text.
     */
    public TextView leftButton;
    public TextView rightButton;
    private TextView contentTextView;
    private View customContentView;

    /**
     * Null until `setListener` is called. Every use is null-checked.
     */
    private DialogCallback listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // `requestFeature` must come before the content is added, which is why it precedes
        // `super.onCreate` and `setContentView`.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // 设置透明背景
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 全屏(隐藏状态栏)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The default `DialogCallback.adjustLayout` sets the same full width, wrapped height and
        // bottom gravity as the else branch, so only overriding callbacks change the layout.
        if (listener != null) {
            window.setAttributes(listener.adjustLayout(lp));
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    /**
     * Custom Dialog
     * @param context context
     */
    public CommonDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(
            R.layout.lt_dialog_model , null);

        // 5个View，标题，二级标题，内容，左右按钮
        // 以下为标题
        // Set title
        int textResId;

        // When both a resource id and text are supplied, the resource id wins; the same rule
        // applies to every part below.
        textResId = getTitleResId();
        if (textResId != 0 || getTitleText() != null) {
            titleView = (TextView) findViewById(R.id.pp_dialog_tv_title);
            titleView.setVisibility(View.VISIBLE);

            if (textResId != 0) {
                titleView.setText(textResId);
            } else {
                titleView.setText(getTitleText());
            }
        }
        // Set sub title
        textResId = getSubTitleResId();
        if (textResId != 0 || getSubTitleText() != null) {
            subTitleView = (TextView) findViewById(R.id.pp_dialog_tv_sub_title);
            subTitleView.setVisibility(View.VISIBLE);

            if (textResId != 0) {
                subTitleView.setText(textResId);
            } else {
                subTitleView.setText(getSubTitleText());
            }
        }
        // Set left button text
        textResId = getLeftButtonResId();
        if (textResId != 0 || getLeftButtonText() != null) {
            // The shared button bar is shown when either button is present and stays hidden when
            // neither is.
            findViewById(R.id.pp_dialog_bottom_layout).setVisibility(View.VISIBLE);
            leftButton = (TextView) findViewById(R.id.pp_dialog_btn_left);
            leftButton.setVisibility(View.VISIBLE);

            if (textResId != 0) {
                leftButton.setText(textResId);
            } else {
                leftButton.setText(getLeftButtonText());
            }
            // Only buttons that are made visible get this click listener.
            leftButton.setOnClickListener(this);
        }
        // Set right button text
        textResId = getRightButtonResId();
        if (textResId != 0 || getRightButtonText() != null) {
            findViewById(R.id.pp_dialog_bottom_layout).setVisibility(View.VISIBLE);
            rightButton = (TextView) findViewById(R.id.pp_dialog_btn_right);
            rightButton.setVisibility(View.VISIBLE);

            if (textResId != 0) {
                rightButton.setText(textResId);
            } else {
                rightButton.setText(getRightButtonText());
            }
            rightButton.setOnClickListener(this);
        }

        // A zero layout id selects the plain text content, preferring `getContentResId` and
        // otherwise using `getContentText`, which may be null.
        if (getContentLayoutResId() == 0) {
            contentTextView = (TextView) findViewById(R.id.pp_dialog_tv_content);
            contentTextView.setVisibility(View.VISIBLE);

            if (getContentResId() != 0) {
                contentTextView.setText(getContentResId());
            } else {
                contentTextView.setText(getContentText());
            }
        } else {
            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.pp_dialog_content);
            // Inflated with the frame as parent but not attached, so the frame's layout params
            // apply. The frame is then cleared so that it holds only the custom view.
            customContentView = LayoutInflater.from(context).inflate(
                getContentLayoutResId(), contentFrame, false);

            contentFrame.removeAllViews();
            contentFrame.addView(customContentView);
        }
    }

    public int getTitleResId() {
        return 0;
    }

    public CharSequence getTitleText() {
        return null;
    }

    public int getSubTitleResId() {
        return 0;
    }

    public CharSequence getSubTitleText() {
        return null;
    }

    public int getContentLayoutResId() {
        return 0;
    }

    public int getContentResId() {
        return 0;
    }

    public CharSequence getContentText() {
        return null;
    }

    /**
     * Left button text resource id.
     *
     * @return resource id, or 0 to use the left button text instead
     */
    public int getLeftButtonResId() {
        return 0;
    }

    public CharSequence getLeftButtonText() {
        return null;
    }

    /**
     * Right button text resource id.
     *
     * @return resource id, or 0 to use the right button text instead
     */
    public int getRightButtonResId() {
        return 0;
    }

    public CharSequence getRightButtonText() {
        return null;
    }

    /**
     * `DialogHostFragment` reads this and `isCanceledOnTouchOutside` when it builds the dialog.
     */
    public boolean isCancelable() {
        return true;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    public final void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public final DialogCallback getListener() {
        return listener;
    }

    /**
     * Searches the inflated content view, so the lookups in the constructor work before
     * `setContentView` has run.
     */
    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    @Override
    public void onClick(View source) {
        // Left and right button ids go to their own callbacks; a click from any other view this
        // dialog listens to goes to `onOtherClick`.
        switch (source.getId()) {
            case R.id.pp_dialog_btn_left: {
                if (listener != null) {
                    listener.onLeftClick(this, source);
                }
                break;
            }
            case R.id.pp_dialog_btn_right: {
                if (listener != null) {
                    listener.onRightClick(this, source);
                }
                break;
            }
            default: {
                if (listener != null) {
                    listener.onOtherClick(this, source);
                }
                break;
            }
        }
    }
}
