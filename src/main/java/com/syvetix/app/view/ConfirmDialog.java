/*
 * A confirmation dialog whose OK and cancel buttons both just dismiss until callers replace their
 * listeners. Its message can be swapped for one or two input fields. Touching outside does not
 * close it.
 */
package com.syvetix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetix.app.R;

/**
 * Desc: 确认对话框
 * 
 */

public class ConfirmDialog extends Dialog {
	
	private TextView titleTv;
	private TextView textTv;
	public EditText etInput;
	public EditText etInput2;
	
	private Button okBtn,cancelBtn;
	private View.OnClickListener okListener, cancelListener;
	
	public ConfirmDialog(Context context) {
		this(context, R.style.confirm_dialog);
		// The two-argument constructor has already run init, so on this path the layout, view
		// lookups and default listeners are set up twice.
		init();
	}

	public ConfirmDialog(Context context, int theme) {
		super(context,theme);
		init();
	}
	
	public void init() {
		setContentView(R.layout.dialog_confirm);
		okBtn = findViewById(R.id.btnConfirm);
		cancelBtn = findViewById(R.id.btnCancel);
		titleTv = findViewById(R.id.tvTitle);
		textTv = findViewById(R.id.contentText);
		etInput = findViewById(R.id.etInput);
		etInput2 = findViewById(R.id.etInput2);
		//默认按钮的响应
		okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// Both buttons share one listener object until a setter replaces either one.
		cancelListener = okListener;
		setOkListener(okListener);
		setCancelListener(cancelListener);
		
		setCanceledOnTouchOutside(false);
	}

	public void setTitle(String title) {
		// A null or empty title leaves the title view's earlier text and visibility unchanged;
		// setText follows the same rule for the message.
		if (!TextUtils.isEmpty(title) && titleTv != null) {
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		}
	}
	
	public void setText(String text) {
		if (!TextUtils.isEmpty(text) && textTv != null) {
			textTv.setText(text);
		}
	}
	
	/**
	 * This hides the message and the second field. getText reads only etInput, so etInput2's value
	 * has to be read through its public field.
	 */
	public void showEditText(){
		etInput.setVisibility(View.VISIBLE);
		etInput2.setVisibility(View.GONE);
		textTv.setVisibility(View.GONE);

	}

	public void showMultiEditText(){
		etInput.setVisibility(View.VISIBLE);
		etInput2.setVisibility(View.VISIBLE);
		textTv.setVisibility(View.GONE);
	}

	public String getText() {
		return etInput.getText().toString();
	}
	

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
		if (okBtn != null) {
			okBtn.setOnClickListener(okListener);
		}
	}
	
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(cancelListener);
		}
	}
}
