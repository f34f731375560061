package com.syvetix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.http.response.MyAuthResp;

import java.util.List;

/**
 * 底部弹出的公众号列表：点击一个账号后交给 listener 并关闭
 */
public class SyncBottomDialog extends Dialog {

    private final Context mContext;
    private final View vSyncBg;
    private final LinearLayout llSyncSheet;

    public SyncBottomDialog(Context context, List<MyAuthResp.Content> list, OnAccountSelectedListener listener) {
        super(context, R.style.dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_bottom);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vSyncBg = findViewById(R.id.vSyncBg);
        llSyncSheet = findViewById(R.id.llSyncSheet);
        LinearLayout llSyncAccounts = findViewById(R.id.llSyncAccounts);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (MyAuthResp.Content content : list) {
            TextView tvAccount = (TextView) inflater.inflate(R.layout.item_sync_account, llSyncAccounts, false);
            tvAccount.setText(content.name);
            tvAccount.setOnClickListener(v -> {
                listener.onAccountSelected(content);
                dismiss();
            });
            llSyncAccounts.addView(tvAccount);
        }

        findViewById(R.id.tvSyncCancel).setOnClickListener(v -> dismiss());
        vSyncBg.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        vSyncBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        llSyncSheet.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_up));
    }

    /**
     * 动画结束后才真正关闭
     */
    @Override
    public void dismiss() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vSyncBg.setVisibility(View.INVISIBLE);
                llSyncSheet.setVisibility(View.INVISIBLE);
                SyncBottomDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        vSyncBg.startAnimation(anim);
        llSyncSheet.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_down));
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(MyAuthResp.Content content);
    }
}
