/*
 * Base fragment that records its own lifecycle stage in an integer state and sets up a simple
 * frame model during creation. onAttach keeps the host as a BaseActivity and as a Context.
 * onCreate then reads the arguments, asks subclass hooks for the frame count, type and starting
 * index, lets restoreState adjust them, checks the index and calls initFrames. The lifecycle
 * callbacks move state through started, resumed, paused and stopped, and onDestroyView marks it
 * destroyed. While it is destroyed, isViewDestroyed is true and the guarded callbacks skip their
 * work until onCreateView resets state.
 */
package com.solrorex.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorex.LTApplication;
import com.solrorex.activity.base.BaseActivity;

/**
 * Fragment父类 <br>
 * 在此统一处理Life Cycle
 */
public abstract class BaseFragment extends Fragment {

    /* 当前Fragment的状态 */
    /** Fragment已创建 */
    protected static final int STATE_CREATED = 1;
    /** Fragment已开始 */
    protected static final int STATE_STARTED = 2;
    /** Fragment已恢复 */
    protected static final int STATE_RESUMED = 3;
    /** Fragment已暂停 */
    protected static final int STATE_PAUSED = 4;
    /** Fragment已结束 */
    protected static final int STATE_STOPPED = 5;
    /** Fragment已销毁 */
    protected static final int STATE_DESTROYED = 6;

    /** 当前Fragment的状态 */
    int state = STATE_CREATED;
    private boolean onCreateDone = false;

    /**
     * Shared by every fragment and set once when the class is loaded, so the application instance
     * must already be available at that point.
     */
    protected static final LayoutInflater layoutInflater = LTApplication.getLayoutInflater(LTApplication.getInstance());
    protected static final Resources resources = LTApplication.getResources(LTApplication.getInstance());

    /** 参数 */
    protected Bundle args;

    /** 当前Fragment所在的Activity */
    protected BaseActivity activity;
    protected Context context;  //用于创建dialog

    /**
     * Taken from getFrameType in onCreate; by default it equals the frame count.
     */
    int frameType;

    /**
     * frameIndex is the starting frame chosen in onCreate, possibly replaced by restoreState;
     * resolvedFrame is that index passed through mapFrame.
     */
    int resolvedFrame, frameIndex;

    /**
     * Number of frame slots, from getDefaultFrameCount; it is the bound used by checkFrame and the
     * size used by initFrames.
     */
    int frameCount;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The cast makes a host that is not a BaseActivity fail here with ClassCastException.
        this.activity = (BaseActivity) activity;

        this.context = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!isViewDestroyed()) {

            args = getArguments();

            // Runs before readArguments so subclasses always get a non-null Bundle, even when no
            // arguments were set.
            ensureArguments();

            readArguments(args);

            frameCount = getDefaultFrameCount();
            frameType = getFrameType();
            frameIndex = getInitialFrame();

            if(savedInstanceState != null) {

                // A restored state may replace the starting index chosen just above, before it is
                // mapped and checked.
                restoreState(savedInstanceState);

            }

            resolvedFrame = mapFrame(frameIndex);
            // Checks the unmapped index: with the defaults, count 1 and index 0 pass, while an
            // initial frame of 2 with a count of 2 throws.
            checkFrame(frameIndex);

            // Runs last, once the count and index are settled.
            initFrames(frameCount);

        }

    }

    /**
     * Identity by default; subclasses may translate the frame index into the value kept as
     * resolvedFrame.
     */
    protected int mapFrame(int frame) {

        return frame;

    }

    void initFrames(int count) {

    }

    protected final void checkFrame(int frameIndex) {

        if(frameIndex >= frameCount) {

            throw new IllegalStateException("the Frame index must below than Frame count");

        }

    }

    /**
     * Final and always false, so no subclass can consume key-up or key-down events through these
     * hooks.
     */
    public final boolean handleKeyUp(int code, KeyEvent event) {

        return false;

    }

    public final boolean handleKeyDown(int code, KeyEvent event) {

        return false;

    }

    /**
     * False means the back action was not consumed; subclasses return true to keep it.
     */
    public boolean handleBack(View view) {

        return false;

    }

    /** 获取onCreate中的参数 */
    protected void readArguments(Bundle args) {
    }

    /**
     * One frame by default; getFrameType falls back to the same value.
     */
    protected int getDefaultFrameCount() {

        return 1;

    }

    public int getFrameType() {

        return getDefaultFrameCount();
    }

    /**
     * 参数为空时使用空的Bundle
     */
    protected void ensureArguments() {

        if(args == null) {

            args = new Bundle();

        }

    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view made again on the same instance, as when it comes back from the back stack,
        // starts a new lifecycle.
        state = STATE_CREATED;

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if(!isViewDestroyed()) {

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(!isViewDestroyed()) {

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        // Guarded so a callback that arrives while the view is destroyed does not overwrite the
        // destroyed state.
        if(!isViewDestroyed()) {

            state = STATE_STARTED;

        }

    }

    @Override
    public void onResume() {

        super.onResume();

        if(!isViewDestroyed()) {

            state = STATE_RESUMED;

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if(!isViewDestroyed()) {

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if(!isViewDestroyed()) {

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(!isViewDestroyed()) {

        }

    }

    @Override
    public void onPause() {

        super.onPause();

        if(!isViewDestroyed()) {

            state = STATE_PAUSED;

        }

    }

    @Override
    public void onStop() {

        super.onStop();

        if(!isViewDestroyed()) {

            state = STATE_STOPPED;

        }

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();

        if(state != STATE_STOPPED && !isHidden()) {

        }

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Set unconditionally, so every later lifecycle guard treats the fragment as finished
        // until its view is created again.
        state = STATE_DESTROYED;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected int getInitialFrame() {

        return 0;

    }

    /***************************************** 功能函数 *****************************************/

    public boolean isViewDestroyed() {

        // True only from onDestroyView until the next onCreateView resets state.
        return state == STATE_DESTROYED;

    }

}
