/*
 * Collects a feedback message with optional phone and qq fields, checks their weighted lengths,
 * and posts them to the feedback URL from UpdateChecker. createFrameView binds the inputs and
 * creates the FeedbackForm, which holds the trimmed values and the submitting flag. A commit tap
 * runs validateInput and then submitFeedback, which disables the button until a request callback
 * re-enables it. Empty content shows a tip that disappears as soon as text is typed.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.core.UpdateChecker;
import com.solrorex.fragment.base.FrameFragment;
import com.solrorex.report.HttpRequester;
import com.solrorex.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackFragment extends FrameFragment {

    /**
     * Holds the trimmed inputs for one submission; submitting blocks a second post while one is
     * pending.
     */
    class FeedbackForm {
        public String content;
        public String phone;
        public String qq;
        public boolean submitting;

        public boolean isContentEmpty() {
            return TextUtils.isEmpty(content);
        }
    }

    private EditText contentInput;
    private View emptyTips;
    private EditText phoneInput;
    private EditText qqInput;
    private TextView commitButton;
    private FeedbackForm form;

    /**
     * Matches one character in the range U+4E00 to U+9FA5, and each match adds one extra unit to a
     * field's weight.
     */
    private String chineseRegex = "[\\u4e00-\\u9fa5]";

    @Override
    protected int getLayoutId() {
        return R.layout.lt_fragment_feedback;
    }

    @Override
    protected ViewGroup createFrameView(ViewGroup frameView, int frameIndex, LayoutInflater inflater) {
        View.OnClickListener listener = getClickListener();

        contentInput = (EditText) frameView.findViewById(R.id.lt_feedback_content);
        emptyTips = frameView.findViewById(R.id.lt_feedback_empty_tips);
        phoneInput = (EditText) frameView.findViewById(R.id.lt_feedback_phone);
        qqInput = (EditText) frameView.findViewById(R.id.lt_feedback_qq);

        commitButton = (TextView) frameView.findViewById(R.id.lt_feedback_commit);
        commitButton.setOnClickListener(listener);

        // Typing non-empty text hides the empty tip and re-enables commit; clearing the field
        // changes neither.
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    hideEmptyTips();
                    setCommitEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Commit starts enabled, so an empty message is caught by submitFeedback rather than by a
        // disabled button.
        setCommitEnabled(true);

        // Each new frame view gets a fresh form, so it starts with submitting false even if an
        // earlier request never reported back.
        form = new FeedbackForm();

        return super.createFrameView(frameView, frameIndex, inflater);
    }

    /**
     * Visibility is changed only when it differs, so repeated calls do nothing; hiding uses GONE,
     * so the tip takes no layout space.
     */
    public void showEmptyTips() {
        if (emptyTips.getVisibility() != View.VISIBLE) {
            emptyTips.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyTips() {
        if (emptyTips.getVisibility()==View.VISIBLE) {
            emptyTips.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean interceptClick(View v, Bundle args) {
        switch (v.getId()) {
            case R.id.lt_tv_title:
                activity.closeWithAnimation();
                break;
            // Length limits are checked first, and submitFeedback then handles the empty-content
            // case.
            case R.id.lt_feedback_commit:
                if (validateInput()) {
                    submitFeedback();
                }
                break;
        }
        return super.interceptClick(v, args);
    }

    private void submitFeedback() {
        // Taps are ignored while a request is in flight; the flag is cleared on empty content or
        // in either callback.
        if (form.submitting) {
            return;
        }
        form.submitting = true;
        form.content = contentInput.getText().toString().trim();
        form.phone = phoneInput.getText().toString().trim();
        form.qq = qqInput.getText().toString().trim();

        // Trimming makes whitespace-only content count as empty, so "   " becomes "" and shows the
        // tip instead of posting.
        if (form.isContentEmpty()) {
            showEmptyTips();
            form.submitting = false;
        } else {
            setCommitEnabled(false);

            LTApplication.post(new Runnable() {
                @Override
                public void run() {
                    String url = UpdateChecker.getFeedbackUrl();

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("content",form.content);
                    params.put("phone",form.phone);
                    params.put("qq",form.qq);
                    params.put("key_need_crypt", true);

                    HttpRequester.postAsync(url, params, new HttpRequester.Callback() {
                        @Override
                        public void onSuccess(Map<String, Object> mapParams, byte[] responseBody) {
                            // Callbacks may arrive after the page is gone, so views and the form
                            // are touched only while the view still exists.
                            if (!isViewDestroyed()) {
                                form.submitting = false;
                                setCommitEnabled(true);
                                ToastUtils.showToast(R.string.lt_text_feedback_success_tips);
                            }
                        }

                        @Override
                        public void onFail(Map<String, Object> mapParams, int error) {
                            if (!isViewDestroyed()) {
                                form.submitting = false;
                                setCommitEnabled(true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Selected mirrors disabled, and the label switches to the committing text while a post is
     * pending.
     */
    private void setCommitEnabled(boolean enabled) {
        commitButton.setEnabled(enabled);
        commitButton.setSelected(!enabled);
        commitButton.setText(enabled ? R.string.lt_text_commit : R.string.lt_text_commiting);
    }

    private boolean validateInput() {
        boolean result = false;
        String phone = phoneInput.getText().toString();
        String qq = qqInput.getText().toString();
        String text = contentInput.getText().toString();
        // Weight is length plus one per matched character, so those characters count twice: "好ab"
        // weighs 3 + 1 = 4. Limits are 400 for content and 50 each for phone and qq, checked in
        // that order, with a toast only for the first field over its limit.
        int contentWeight = text.length()+countChineseChars(text);
        int phoneWeight = phone.length()+countChineseChars(phone);
        int qqWeight = qq.length()+countChineseChars(qq);
        if (contentWeight>400) {
            ToastUtils.showToast(R.string.lt_text_feedback_content_too_long);
        } else if (phoneWeight>50) {
            ToastUtils.showToast(R.string.lt_text_feedback_phone_too_long);
        } else if (qqWeight>50) {
            ToastUtils.showToast(R.string.lt_text_feedback_qq_too_long);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected String getTitle() {
        return resources.getString(R.string.lt_text_feedback);
    }

    /**
     * The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly one per
     * match.
     */
    private int countChineseChars(String input) {
        Matcher matcher = Pattern.compile(chineseRegex).matcher(input);
        int count = 0;
        while (matcher.find()) {
            for (int i=0; i<=matcher.groupCount(); i++) {
                count++;
            }
        }
        return count;
    }
}
