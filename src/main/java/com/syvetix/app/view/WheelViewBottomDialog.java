/*
 * Full-screen picker dialog built around a NumberPicker. mIndex is the one piece of selection
 * state: setIndex seeds it, setWheelData pushes it onto the wheel, the wheel's change listener
 * overwrites it, and notifySelected reads it together with mData. A background view dismisses on
 * tap, just like the cancel text.
 */
package com.syvetix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvetix.app.R;

import java.util.List;

/**
 * 底部弹出的滚轮选择框：标题、滚轮、确定/取消。
 * 选中项以 (position, text) 报告给 OnWheelItemSelectedListener；确定时先报告当前选中项，再执行确定的 listener 并关闭。
 */
public class WheelViewBottomDialog extends Dialog {

    private final TextView tvWheelTitle;
    private final NumberPicker npWheel;

    private List<String> mData;
    private int mIndex;
    private OnWheelItemSelectedListener mSelectedListener;
    private View.OnClickListener mOkListener;

    public WheelViewBottomDialog(Context context) {
        super(context, R.style.dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wheel_bottom);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvWheelTitle = findViewById(R.id.tvWheelTitle);
        npWheel = findViewById(R.id.npWheel);
        // Keeps focus away from the picker's inner text field, so values cannot be typed and no
        // keyboard opens.
        npWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at the first and last entry instead of wrapping around.
        npWheel.setWrapSelectorWheel(false);
        npWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            mIndex = newVal;
            notifySelected();
        });

        findViewById(R.id.vWheelBg).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvWheelCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvWheelOk).setOnClickListener(v -> {
            // Reports mIndex even when the wheel was never moved, so an index preset by setIndex
            // still reaches the listener when OK is tapped.
            notifySelected();
            if (mOkListener != null) {
                mOkListener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * 预先选中的位置，在 setWheelData 之前调用
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    public void setWheelData(List<String> data) {
        mData = data;
        npWheel.setMinValue(0);
        // Wheel values run from 0 to size-1, so each value is a list index: with three items the
        // max is 2, and value 1 reports data.get(1).
        npWheel.setMaxValue(data.size() - 1);
        npWheel.setDisplayedValues(data.toArray(new String[0]));
        npWheel.setValue(mIndex);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOkBtnClickListener(View.OnClickListener listener) {
        mOkListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // FEATURE_NO_TITLE removed the window title, so the title goes to the layout's own
        // TextView instead.
        tvWheelTitle.setText(title);
    }

    private void notifySelected() {
        // Does nothing until both a listener and data have been set.
        if (mSelectedListener != null && mData != null) {
            mSelectedListener.onItemSelected(mIndex, mData.get(mIndex));
        }
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, String text);
    }
}
