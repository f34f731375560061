/*
 * A sharing sheet that sends a web link to QQ, Qzone, WeChat chat or WeChat moments.
 * setShareContent must run before any target is tapped. It stores the text fields and loads the
 * image synchronously, blocking the calling thread until the image arrives. onClick routes each
 * target to shareToQQ or shareToWechat, and each share closes the dialog right after handing off
 * its request. The constructor's context must be an Activity, because QQ sharing casts it to one.
 */
package com.syvetix.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvetix.app.R;
import com.syvetix.app.util.ImageLoaderHelper;
import com.syvetix.app.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 自定义分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View viewBg;
	private TextView tvQQ;
	private TextView tvQzone;
	private TextView tvWechat;
	private TextView tvWechatFriends;

	private String title;
	private String desc;
	private String url;
	private String imageUrl;
	private Bitmap bitmap;

	private TextView    btnOk;

	public ShareDialog(@NonNull Context context) {
		super(context, R.style.dialog);
		this.context = context;
		init();
	}

	private void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_share);
		viewBg = this.findViewById(R.id.vShareBg);

		tvQQ = this.findViewById(R.id.tvQQ);
		tvQzone = this.findViewById(R.id.tvQZone);
		tvWechat = this.findViewById(R.id.tvWechat);
		tvWechatFriends = this.findViewById(R.id.tvWechatFriends);
		btnOk = this.findViewById(R.id.btnOk);
		viewBg.setOnClickListener(this);
		tvQzone.setOnClickListener(this);
		tvQQ.setOnClickListener(this);
		tvWechat.setOnClickListener(this);
		tvWechatFriends.setOnClickListener(this);
		btnOk.setOnClickListener(this);

	}

	/**
	 * Shared by QQ and Qzone sharing. Cancel shows no toast. QQ's answer comes back to the
	 * showing screen's onActivityResult, which hands it to this listener.
	 */
	public static class MyIUiListener implements IUiListener {
		@Override
		public void onComplete(Object o) {
			ToastUtil.showToastLong("分享成功!");
		}

		@Override
		public void onError(UiError uiError) {
			ToastUtil.showToastLong("分享失败~");
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnOk:
				ShareDialog.this.dismiss();
				break;
			case R.id.tvQQ:
				// The cast throws ClassCastException if the dialog was built with a non-Activity
				// context.
				shareToQQ((Activity) context,true);
				break;
			case R.id.tvQZone:
				shareToQQ((Activity) context,false);
				break;
			case R.id.tvWechat:
				shareToWechat(false);
				break;
			case R.id.tvWechatFriends:
				shareToWechat(true);
				break;
			case R.id.vShareBg:
				ShareDialog.this.dismiss();
				break;

		}
	}

	public void setShareContent(String title, String desc, String url, String imageUrl) {
		this.title = title;
		this.desc = desc;
		this.url = url;
		this.imageUrl = imageUrl;
		bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
	}

	public void shareToQQ(Activity activity,boolean isQQ) {
		IUiListener qqIUiListener = new MyIUiListener();
		Bundle bundle = new Bundle();
		// The same bundle serves both targets; only the method called further down decides between
		// QQ and Qzone.
		bundle.putString("targetUrl", url);
		bundle.putString("title", title);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("summary", desc);
		// A new Tencent instance and listener are created on every share rather than kept on the
		// dialog.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		if(isQQ) {
			mTencent.shareToQQ(activity, bundle, qqIUiListener);
		}else{
			mTencent.shareToQzone(activity, bundle, qqIUiListener);
		}
		// The dialog closes as soon as the request is handed off, not when QQ answers.
		dismiss();
	}

	private void shareToWechat(boolean isTimeline) {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");

		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
		msg.title = title;
		msg.description = desc;

		// The thumbnail comes from the bitmap fetched in setShareContent, so that call has to come
		// first.
		msg.thumbData = ImageLoaderHelper.bmpToScaledByteArray(bitmap, false);
		SendMessageToWX.Req req = new  SendMessageToWX.Req();
		// The current time in milliseconds serves as a per-request id, which WeChat returns in its
		// response so the reply can be matched to this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// true posts to moments (timeline); false sends to a single chat session.
		if (isTimeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		//调用api接口，发送数据到微信
		iwxapi.sendReq(req);

		// The dialog closes right after sendReq returns, and WeChat's result arrives separately.
		dismiss();
	}
}
