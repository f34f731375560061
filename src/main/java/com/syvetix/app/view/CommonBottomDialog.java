/*
 * A bottom sheet with up to four text buttons and a cancel entry, shown by either constructor as
 * soon as its layout is bound. onStart fades in the backdrop and slides up the panel. dismiss
 * plays the reverse and closes the window only when the fade-out ends, optionally sending a
 * Handler message set through dismissDialog. Button listeners set by callers do not close the
 * sheet themselves; they must call dismiss or dismissDialog.
 */
package com.syvetix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetix.app.R;

/**
 * Desc: 通用软件底部弹出多button的dialog
 * 
 */

public class CommonBottomDialog extends Dialog {

	/**
	 * Public, so callers may change these views directly after construction.
	 */
	public TextView txtFisrtBtn;
	public TextView txtEditCancel;
	public TextView txtSecondBtn;
	public TextView txtThirdBtn;
	public TextView txtFourthBtn;
	
	private RelativeLayout rlDialogBg;
	private View viewBg;
	private Context mContext;
	private Handler mHandler;
	/**
	 * A value of 0 sends no message. Both whatMsg and mHandler persist, so a later plain dismiss
	 * sends the same message again.
	 */
	private int whatMsg;
	private View line1;
	private View line2;

	public CommonBottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();

		// Because show runs inside the constructor, callers' setters change views that are already
		// on screen.
		show();

	}

	private void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bottom_dialog_view);
		txtFisrtBtn = this.findViewById(R.id.txtFisrtBtn);
		txtSecondBtn = this.findViewById(R.id.txtSecondBtn);
		txtThirdBtn = this.findViewById(R.id.txtThirdBtn);
		txtFourthBtn = this.findViewById(R.id.txtFourthBtn);
		line1 = this.findViewById(R.id.line1);
		line2 = this.findViewById(R.id.line2);
		viewBg = this.findViewById(R.id.viewBg);
		rlDialogBg = this.findViewById(R.id.rlDialogBg);
		txtEditCancel = this.findViewById(R.id.txtEditCancel);
		// Cancel and backdrop taps go through the overridden dismiss, so they also animate out.
		txtEditCancel.setOnClickListener(v -> dismiss());

		viewBg.setOnClickListener(v -> dismiss());
	}

	/**
	 * Takes a View visibility constant and applies it to line1 as well, so the divider hides along
	 * with the button.
	 */
	public void setSecondBtnVisible(int visible){
		txtSecondBtn.setVisibility(visible);
		line1.setVisibility(visible);
	}

	public void setThirdBtnVisiable(int visible) {
		txtThirdBtn.setVisibility(visible);
		line2.setVisibility(visible);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		viewBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		rlDialogBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_up));
	}

	public CommonBottomDialog(Context context) {

		super(context, R.style.dialog);
		mContext = context;
		init();
		show();
	}
	
	public void dismissDialog(int whatMsg,Handler mHandler){
		this.mHandler = mHandler;
		this.whatMsg = whatMsg;
		
		this.dismiss();
	}
	
	@Override
	public void dismiss() {

		// Only the fade on viewBg has a listener, so its end, not the panel's slide-down, decides
		// when the window closes.
		Animation anim = AnimationUtils.loadAnimation(mContext,R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Both views are hidden so they stay invisible until super.dismiss removes the
				// window.
				viewBg.setVisibility(View.INVISIBLE);
				rlDialogBg.setVisibility(View.INVISIBLE);

				if(mHandler!=null&&whatMsg!=0){
					Message msg = new Message();
					msg.what = whatMsg;
					
					mHandler.sendMessage(msg);
				}
				
				// Must call the superclass dismiss: calling dismiss() here would re-enter this
				// override and start another animation.
				CommonBottomDialog.super.dismiss();
			}

		});

		viewBg.startAnimation(anim);
		rlDialogBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_down));

	}

	/**
	 * 设置按钮整个View高度
	 * @param height 高度像素
	 */
	public void setBtnViewHeight(int height){
		LinearLayout llDialogView = this.findViewById(R.id.llDialogView);
		// The cast requires llDialogView's parent in the layout to be a RelativeLayout; any other
		// parent throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llDialogView.getLayoutParams();
		lp.height = height;
		llDialogView.setLayoutParams(lp);
	}

	public void setFirstButton(int resId,
			View.OnClickListener listener) {

		txtFisrtBtn.setText(resId);
		txtFisrtBtn.setOnClickListener(listener);
	}

	public void setSecondButton(int resId,
			View.OnClickListener listener) {

		txtSecondBtn.setText(resId);
		txtSecondBtn.setOnClickListener(listener);
	}

	public void setThirdButton(int resId,
			View.OnClickListener listener) {

		txtThirdBtn.setText(resId);
		txtThirdBtn.setOnClickListener(listener);
	}

	public void setFourthButton(int resId,
			View.OnClickListener listener) {

		txtFourthBtn.setText(resId);
		txtFourthBtn.setOnClickListener(listener);
	}

	public void setFirstButton(String text,
			View.OnClickListener listener) {

		txtFisrtBtn.setText(text);
		txtFisrtBtn.setOnClickListener(listener);
	}

	public void setSecondButton(String text,
			View.OnClickListener listener) {

		txtSecondBtn.setText(text);
		txtSecondBtn.setOnClickListener(listener);
	}

	public void setThirdButton(String text,
			View.OnClickListener listener) {

		txtThirdBtn.setText(text);
		txtThirdBtn.setOnClickListener(listener);
	}

	public void setFourthButton(String text,
			View.OnClickListener listener) {

		txtFourthBtn.setText(text);
		txtFourthBtn.setOnClickListener(listener);
	}
}
