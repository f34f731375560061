/*
 * Feeds a grid with the feedback pictures, each shown from its local path, plus a trailing add
 * cell that opens the gallery through the owning FeedbackActivity.
 */
package com.syvetix.app.ui.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvetix.app.R;
import com.syvetix.app.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈的图片网格：已上传的图片（本地路径），不足 9 张时最后一格为添加按钮
 */
public class FeedbackPicAdapter extends BaseAdapter {
    static final int MAX_PICS = 9;

    private FeedbackActivity activity;
    private List<FeedbackActivity.PicItem> list = new ArrayList<>();

    public FeedbackPicAdapter(FeedbackActivity activity) {
        this.activity = activity;
    }

    public void notifyDataChanged(List<FeedbackActivity.PicItem> data) {
        // The given list is kept, not copied; null becomes an empty list so that getCount never
        // fails.
        list = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 3 pictures give 4 cells, the last being the add cell; 9 or more give exactly list.size()
        // cells, with no add cell.
        return list.size() < MAX_PICS ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_feedback_pic, parent, false);
        }
        ImageView ivPic = convertView.findViewById(R.id.ivPic);
        if (position < list.size()) {
            ImageLoaderHelper.displayImage(ivPic, "file://" + list.get(position).path);
            // A recycled view may come from the add cell, so its listener is cleared.
            convertView.setOnClickListener(null);
        } else {
            // A recycled view may still be loading a picture; cancelling the load keeps it from
            // replacing the add icon.
            ImageLoaderHelper.imageLoader.cancelDisplayTask(ivPic);
            ivPic.setImageResource(android.R.drawable.ic_input_add);
            convertView.setOnClickListener(v -> activity.openGallery());
        }
        return convertView;
    }
}
