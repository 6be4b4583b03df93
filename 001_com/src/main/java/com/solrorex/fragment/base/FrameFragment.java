/*
 * Fragment that inflates the layout from getLayoutId, binds its title bar and builds frame views
 * lazily, one slot per frame. initFrames, called from onCreate, sizes the frameViews and
 * frameContents lists to frameCount with empty slots. onViewCreated keeps the inflated root and,
 * either at once or through a posted task when isLoadAsync is true, runs setupTitle and then
 * getFrameView for the starting frame. Clicks received by the fragment pass through interceptClick
 * or interceptLongClick before reaching the host activity. onDestroyView clears the root and
 * empties the slots.
 */
package com.solrorex.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.activity.LTDefaultFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

public abstract class FrameFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /* 控件 */
    ViewGroup rootView; // frame的容器，用来获取title相关信息
    /** place holding the framescache view */
    ArrayList<ViewGroup> frameViews;

    /**
     * Per frame, the view with id lt_content_view inside that frame's view, or null when the frame
     * lacks one or is not yet built.
     */
    ArrayList<View> frameContents;

    protected ViewGroup titleBar;
    protected TextView titleView;

    private boolean pendingSetup = true;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call resets the lifecycle state to created, so the check below passes for each
        // new view.
        super.onCreateView(inflater, container, savedInstanceState);
        if(!isViewDestroyed()) {

            return inflater.inflate(getLayoutId(), container, false);

        }
        return null;

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The inflated layout root must be a ViewGroup; it is the container passed to setupTitle
        // and createFrameView.
        rootView = (ViewGroup) view;

        // The frame index is passed now, so a deferred load still uses the frame chosen at
        // creation.
        if(isLoadAsync())
            postFrameLoad(frameIndex);
        else
            loadFrame(frameIndex);

    }

    /**
     * Defers loading to a task posted through LTApplication; if the view is destroyed before it
     * runs, nothing is loaded.
     */
    void postFrameLoad(final int frameIndex) {

        LTApplication.post(new Runnable() {

            @Override
            public void run() {

                if(!isViewDestroyed())
                    loadFrame(frameIndex);

            }
        });

    }

    void loadFrame(final int frameIndex) {
        // The title bar is bound before the frame is built, so a subclass's setupTitle override
        // runs first.
        setupTitle(rootView);

        getFrameView(frameIndex);

        pendingSetup = false;
    }

    @Override
    public void initFrames(int count) {

        super.initFrames(count);

        ArrayList<ViewGroup> frameViews;
        ArrayList<View> frameContents;

        frameViews = new ArrayList<ViewGroup>(count);
        frameContents = new ArrayList<View>(count);
        // Fills frameCount null slots so set(index, ...) in getFrameView works; the count argument
        // only sets initial capacity.
        for(int i = 0; i < this.frameCount; ++i) {

            frameViews.add(null);
            frameContents.add(null);

        }
        this.frameViews = frameViews;
        this.frameContents = frameContents;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Removes the root's children without requesting a new layout pass.
        rootView.removeAllViewsInLayout();
        rootView = null;

        // The slots are emptied but keep their count, so a view re-created on the same instance
        // makes its frames again in getFrameView; onCreate's setup is not run for it.
        Collections.fill(frameViews, null);
        Collections.fill(frameContents, null);

    }
    /**
     * 获得界面点击事件监听器.如果有自定义监听,务必要包含super的监听事件<br>
     */
    public View.OnClickListener getClickListener() {

        return this;

    }

    @Override
    public void onClick(View v) {

        handleClick(v, null);

    }

    public void handleClick(View v, Bundle params) {

        // params is null for real clicks; the activity handles the click unless interceptClick
        // returns true.
        if(!interceptClick(v, params)) {

            activity.onViewClick(v, params);

        }

    }

    @Override
    public boolean onLongClick(View v) {

        return handleLongClick(v, null);

    }

    public boolean handleLongClick(View v, Bundle params) {

        // An intercepted long click counts as consumed; otherwise the activity's own result
        // decides.
        if(!interceptLongClick(v, params)) {

            return activity.onViewLongClick(v, params);

        }

        return true;

    }

    ViewGroup getFrameView(int frameIndex) {

        // Throws IndexOutOfBoundsException for a frameIndex at or beyond frameCount.
        ViewGroup frameView = frameViews.get(frameIndex);
        // Built once per slot and cached; with the default single frame, index 0 gets the root
        // itself as its frame view and the root's lt_content_view as its content.
        if(frameView == null) {

            frameView = createFrameView(rootView, frameIndex, layoutInflater);
            frameViews.set(frameIndex, frameView);
            frameContents.set(frameIndex, frameView.findViewById(R.id.lt_content_view));

        }
        return frameView;

    }

    /**
     * <p>
     * 创建frameView
     * </p>
     * @param root
     * @param frameIndex
     * @param layoutInflater
     * @return
     */
    protected ViewGroup createFrameView(ViewGroup root, int frameIndex, LayoutInflater layoutInflater) {

        // Index 0 or below reuses the root; any other frame needs a subclass override, or loading
        // it throws.
        if(frameIndex <= 0) {

            return root;

        }

        throw new IllegalStateException("you must overrite this method to init your frameView");

    }

    /**
     * <br>
     * 拦截View的点击事件,默认处理方式是不拦截的
     */
    protected boolean interceptClick(View v, Bundle params) {

        return false;

    }

    /**
     * <br>
     * 拦截View的长按事件,默认处理方式是不拦截的
     */
    protected boolean interceptLongClick(View v, Bundle params) {

        return false;

    }

    protected abstract int getLayoutId();

    /**
     * 设置标题栏
     */
    protected void setupTitle(ViewGroup root) {

        // 绑定title bar
        titleBar = (ViewGroup) root.findViewById(R.id.lt_container_title);
        // Without a title bar the listeners and title are skipped, and titleView keeps its
        // previous value.
        if(titleBar == null) {

            return;

        }

        for(int i = 0, count = titleBar.getChildCount(); i < count; i++) {

            final View child;

            child = titleBar.getChildAt(i);

            // Each direct child of the title bar routes its clicks through handleClick.
            child.setOnClickListener(getClickListener());

        }

        // 设置标题
        titleView = (TextView) titleBar.findViewById(R.id.lt_tv_title);
        if(titleView != null) {

            String title = getTitle();
            // A non-null string wins; otherwise a resource id of 0 leaves the text as laid out.
            if(title != null) {

                titleView.setText(title);

            } else {

                int resId = getTitleResId();
                if(resId != 0) {

                    titleView.setText(resId);

                }

            }

        }

    }

    /**
     * <p>
     * get the string resource id if text is null;
     * </p>
     * @return
     */
    protected int getTitleResId() {

        return 0;

    }

    /**
     * <p>
     * 返回标题
     * </p>
     * @return
     */
    protected abstract String getTitle();

    protected boolean isLoadAsync() {

        // False loads the frame directly inside onViewCreated; true defers it through
        // postFrameLoad.
        return false;

    }

    protected void openAboutPage() {

        final Bundle bundle = new Bundle();

        // These helpers differ only in the id put under key_fragment_id for
        // LTDefaultFragmentActivity.
        bundle.putInt("key_fragment_id", 1);

        activity.launchActivity(LTDefaultFragmentActivity.class, bundle);

    }

    protected void openFeedbackPage() {

        final Bundle bundle = new Bundle();

        bundle.putInt("key_fragment_id", 2);

        activity.launchActivity(LTDefaultFragmentActivity.class, bundle);

    }

    protected void openSettingPage() {

        final Bundle bundle = new Bundle();

        bundle.putInt("key_fragment_id", 3);

        activity.launchActivity(LTDefaultFragmentActivity.class, bundle);

    }

    protected void sendFeedbackEmail() {

        // Any failure, such as no app able to handle the mailto intent, is caught and ignored, so
        // the user sees nothing.
        try {

            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lt_text_feedback));

            startActivity(emailIntent);

        } catch(Exception e) {

        }

    }

}
