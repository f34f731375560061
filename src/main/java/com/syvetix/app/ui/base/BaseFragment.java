/*
 * Base for the app's fragments. The root view is inflated once from getLayoutResId and reused
 * whenever the view is recreated. onViewCreated binds ButterKnife to that view and then calls
 * init, and onDestroyView unbinds. An InnerHandler created in onCreate forwards messages to
 * onHandleMessage only while the fragment is reachable and its host activity exists and is not
 * finishing. The send helpers mirror the activity base, except that obtainMessage has no null
 * guard.
 */
package com.syvetix.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;

/**
 *
 * Fragment的基类，所有Fragment继承此类
 *
 */

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    public InnerHandler mHandler;
    private Unbinder unbinder;
    protected View mRootView;

    public BaseFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the host activity at creation time. Later detach or reattach does not update
        // it.
        mContext = getActivity();
        mHandler = new InnerHandler(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /***
     * 读取某个布局文件，加载layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates the view. Later calls, such as returning from the back stack,
        // reuse the same view. It is first detached from its old parent, because a view can have
        // only one parent and adding it again would throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), container, false);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();

            if (parent != null) {
                parent.removeView(mRootView);
            }

        }

        return mRootView;
    }

    /***
     * 当前的view已经创建
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation against the reused root view. The previous binding was
        // released in onDestroyView, so init always sees bound fields.
        unbinder = ButterKnife.bind(this, view);
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null if the view was never created, so this skips unbinding.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected boolean sendMessage(Message msg) {
        return mHandler != null && mHandler.sendMessage(msg);
    }

    protected boolean sendMessage(int what) {
        return mHandler != null && mHandler.sendEmptyMessage(what);
    }

    protected boolean sendMessage(int what, Object obj) {
        return mHandler != null && mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    protected boolean sendMessageDelayed(int what, long delayMills) {
        return mHandler != null && mHandler.sendEmptyMessageDelayed(what, delayMills);
    }

    protected boolean sendMessageDelayed(Message msg, long delayMills) {
        return mHandler != null && mHandler.sendMessageDelayed(msg, delayMills);
    }

    protected boolean sendMessageDelayed(int what, Object obj, long delayMills) {
        return mHandler != null && mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMills);
    }

    /**
     * Unlike the other helpers there is no null check, so this throws NullPointerException if
     * called before onCreate.
     */
    protected Message obtainMessage(int what, Object obj) {
        return mHandler.obtainMessage(what, obj);
    }

    /**
     * A posted Runnable is run directly by the handler and never reaches handleMessage, so the
     * fragment and activity checks below do not guard it.
     */
    protected boolean sendMessage(Runnable r, int delayMillis) {
        return mHandler != null && mHandler.postDelayed(r, delayMillis);
    }

    protected void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    protected abstract void onHandleMessage(Message msg);
    /***
     * 与Layout有关的一些逻辑会在子类实现，如layout的界面加载以及控件的初始化等
     */
    public abstract void init();

    public abstract int getLayoutResId();

    protected static class InnerHandler extends Handler {

        /**
         * The weak reference lets a detached fragment be collected while messages are still
         * queued.
         */
        private WeakReference<BaseFragment> mFragmentRef;

        public InnerHandler(BaseFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragmentRef != null) {
                BaseFragment fragment = mFragmentRef.get();
                if (fragment != null) {
                    // Messages are dropped once the fragment is detached, when getActivity returns
                    // null, or once the host is finishing.
                    Activity act = fragment.getActivity();
                    if (act != null && act.isFinishing() == false) {
                        switch (msg.what) {
                            default:
                                fragment.onHandleMessage(msg);
                                break;
                        }
                    }
                }
            }
        }
    }
}
