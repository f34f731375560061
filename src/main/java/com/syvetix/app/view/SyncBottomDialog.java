/*
 * Builds a full-screen dialog with one tappable row per account entry. Tapping a row hands that
 * entry to the listener and then dismisses the dialog. The cancel text and the background view
 * only dismiss. An empty list leaves just the cancel option.
 */
package com.syvetix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.http.response.MyAuthResp;

import java.util.List;

/**
 * 底部弹出的公众号列表：点击一个账号后交给 listener 并关闭
 */
public class SyncBottomDialog extends Dialog {

    public SyncBottomDialog(Context context, List<MyAuthResp.Content> list, OnAccountSelectedListener listener) {
        super(context, R.style.dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_bottom);
        // The window fills the screen so the background view can catch taps outside the list.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llSyncAccounts = findViewById(R.id.llSyncAccounts);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (MyAuthResp.Content content : list) {
            // Inflated with the container as parent but not attached, so the row gets that
            // container's layout params; the item layout's root must be a TextView for the cast.
            TextView tvAccount = (TextView) inflater.inflate(R.layout.item_sync_account, llSyncAccounts, false);
            tvAccount.setText(content.name);
            // Each lambda captures its own entry, so a row always reports the account it shows;
            // the listener runs before dismiss.
            tvAccount.setOnClickListener(v -> {
                listener.onAccountSelected(content);
                dismiss();
            });
            llSyncAccounts.addView(tvAccount);
        }

        findViewById(R.id.tvSyncCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.vSyncBg).setOnClickListener(v -> dismiss());
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(MyAuthResp.Content content);
    }
}
