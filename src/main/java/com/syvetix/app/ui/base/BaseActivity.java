/*
 * Base for the app's activities. onCreate registers the activity with the ActivityUtil stack,
 * colors the status bar on Lollipop and later, and creates an InnerHandler that routes messages
 * back to the subclass's onHandleMessage. The obtain, send and remove helpers all go through that
 * one handler and return null or false while it is unset, so they only act after onCreate has run.
 * onDestroy pops the activity off the same stack it was pushed onto. setContentView binds
 * ButterKnife right after the layout is inflated, so subclasses must call it before touching bound
 * fields.
 */
package com.syvetix.app.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.syvetix.app.R;
import com.syvetix.app.util.ActivityUtil;

import java.lang.ref.WeakReference;

/**
 *
 * Activity的基类，所有Activity继承此类
 * 下面对生命周期的方法进行简单介绍：
 * onCreate:这个一个个活动被创建首先被调用，这里一般会做一些初始化工作，比如加载布局、绑定事件等等
 * onRestart:当活动从停止状态变为运行状态之前，这个方法就会被调用
 * onStart:当活动由不可见变为可见的时候，这个方法就被调用
 * onResume:这个方法调用后，此Activity就进入了前台，与用户进行交互
 * onPause:系统准备给另一个Activity让路，会调用这个方法，通知当前Activity要暂停继续运行了
 * onStop:当活动完全不可见的时候，这个方法就会被调用
 * onDestroy:这个方法是在活动被销毁之前调用
 *
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and stays null before that.
     */
    protected Context mContext;
    protected InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 管理Activity
        ActivityUtil.getInstance().pushActivity(this);

        // setStatusBarColor exists only from API 21. The translucent flag must be cleared and
        // system-bar drawing enabled, or the color has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.c3a7cc6));
        }
        // Built last in onCreate with the current thread's looper, which is the main thread here.
        // Until then every helper below is a no-op.
        mHandler = new InnerHandler(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // @BindView fields stay null until a subclass calls this, because binding runs only after
        // the layout has been set.
        super.setContentView(layoutResID);
        // 绑定ButterKnife
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the push in onCreate so the stack does not keep destroyed activities.
        ActivityUtil.getInstance().popActivity(this);
    }

    /**
     * Called on the main thread for every message, but only while the activity is still reachable
     * and not finishing.
     */
    protected abstract void onHandleMessage(Message msg);

    protected final Message obtainMessage(int what) {
        // Returns null rather than throwing when called before onCreate.
        return mHandler == null ? null : mHandler.obtainMessage(what);
    }

    protected final boolean sendMessage(Message msg) {
        // The && short-circuits to false without a handler. Otherwise it returns Handler's own
        // result, which is false when the looper is quitting.
        return mHandler != null && mHandler.sendMessage(msg);
    }

    protected final boolean sendMessage(int what) {
        return mHandler != null && mHandler.sendEmptyMessage(what);
    }

    protected final boolean sendMessage(int what, Object obj) {
        return mHandler != null && mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * The delay is in milliseconds from now. For example, 500 delivers about half a second later,
     * if the activity is not finishing by then.
     */
    protected final boolean sendMessageDelayed(int what, long delayMills) {
        return mHandler != null && mHandler.sendEmptyMessageDelayed(what, delayMills);
    }

    protected final boolean sendMessageDelayed(Message msg, long delayMills) {
        return mHandler != null && mHandler.sendMessageDelayed(msg, delayMills);
    }

    protected final boolean sendMessageDelayed(int what, Object obj, long delayMills) {
        return mHandler != null && mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMills);
    }

    /**
     * Drops every pending message with this what, including delayed ones.
     */
    protected final void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideInputMethod() {
        try {
            // Without a focused view there is no window token to hide from, so nothing is done.
            // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示键盘
     */
    public void showInputMethod() {
        try {
            if(getCurrentFocus() != null) {
                InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // Flags 0 makes a plain show request for the focused view.
                inputManager.showSoftInput(getCurrentFocus(), 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 防止内存泄漏，消息机制的Handler处理
     */
    public static class InnerHandler extends Handler {
        /**
         * A weak reference keeps queued or delayed messages from holding a destroyed activity in
         * memory.
         */
        private WeakReference<BaseActivity> mActRef;

        public InnerHandler(BaseActivity act) {
            mActRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActRef != null) {
                BaseActivity act = mActRef.get();
                // Drops messages once the activity has been collected or finish() has been called.
                if (act != null && act.isFinishing() == false) {
                    // There is only a default branch, so every what value is forwarded unchanged.
                    switch (msg.what) {
                        default:
                            act.onHandleMessage(msg);
                            break;
                    }
                }
            }
        }
    }

}
