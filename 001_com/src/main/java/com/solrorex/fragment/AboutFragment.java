/*
 * Shows the about page inside the frame fragment base, titled from a string resource, and closes
 * the hosting activity with an animation when the title or the experience text is tapped.
 */
package com.solrorex.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.fragment.base.FrameFragment;

public class AboutFragment extends FrameFragment {

    private TextView experienceView;

    @Override
    protected String getTitle() {
        return resources.getString(R.string.lt_text_about);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lt_fragment_about;
    }

    @Override
    protected void setupTitle(ViewGroup root) {
        super.setupTitle(root);
        // The experience text uses the listener from getClickListener(), and interceptClick below
        // treats its id the same as the title's.
        experienceView = (TextView) root.findViewById(R.id.lt_tv_experience);
        experienceView.setOnClickListener(getClickListener());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean interceptClick(View v, Bundle args) {
        switch (v.getId()) {
            case R.id.lt_tv_title:
            case R.id.lt_tv_experience:
                activity.closeWithAnimation();
                break;
        }
        // Closing does not end the click; it still falls through to the base handler, whose result
        // is returned.
        return super.interceptClick(v, args);
    }
}
