/*
 * Feeds an AdapterView with round color swatches built from a fixed table of hex color strings,
 * and tracks one selected swatch. Each swatch is painted with its parsed color and marked selected
 * when its position matches selectedPosition. A tap stores the new position, rebinds every row
 * through notifyDataSetChanged so the old choice is cleared, and then tells the optional listener.
 * Callers read the choice back with getSelectedColor.
 */
package com.syvetix.app.ui.article_new;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvetix.app.R;

import java.util.ArrayList;
import java.util.List;

public class ColorsAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Optional; receives the tapped ImageView, not the color, so callers use getSelectedColor to
     * learn the choice.
     */
    private View.OnClickListener onClickListener;

    private List<String> colorList;
    /**
     * Index into colorList; defaults to 0, so the first color counts as selected until a tap.
     */
    private int selectedPosition;

    public ColorsAdapter(Context context) {
        this.mContext = context;
        initColors();
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return colorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; colorList is only filled once, in initColors, so positions
        // stay stable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String color = colorList.get(position);
        final ViewHolder holder;
        // ViewHolder pattern: a recycled row keeps its ImageView in the tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_color, parent, false);
            holder.ivColor = convertView.findViewById(R.id.ivColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Color.parseColor throws IllegalArgumentException on a malformed string; every entry in
        // the table uses the #rrggbb form.
        holder.ivColor.setBackgroundColor(Color.parseColor(color));
        holder.ivColor.setSelected(position == selectedPosition);
        // Set again on every bind because recycled views move between positions; the lambda
        // captures this call's position.
        holder.ivColor.setOnClickListener(view -> {
            holder.ivColor.setSelected(true);
            selectedPosition = position;
            // Rebinding all rows is what clears the selected state of the previous swatch; for
            // example tapping position 3 after 0 redraws 0 as unselected.
            notifyDataSetChanged();
                    if (onClickListener != null) {
                        onClickListener.onClick(holder.ivColor);
                    }
        });

        return convertView;
    }

    public void setOnColorClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    /**
     * Example: after tapping position 2 this returns "#e2561b"; with no tap yet it returns
     * "#ac1d10".
     */
    public String getSelectedColor() {
        return colorList.get(selectedPosition);
    }

    /**
     * The order of these calls fixes each swatch's position and so what getSelectedColor returns
     * for a given tap.
     */
    private void initColors() {
        colorList = new ArrayList<>();
        colorList.add("#ac1d10");
        colorList.add("#d32a63");
        colorList.add("#e2561b");
        colorList.add("#0c8918");
        colorList.add("#374aae");
        colorList.add("#8d4bbb");
        colorList.add("#212122");

        colorList.add("#ef7060");
        colorList.add("#f5bdd1");
        colorList.add("#fcb42b");
        colorList.add("#c2c92a");
        colorList.add("#59c3f9");
        colorList.add("#cca4e3");
        colorList.add("#eeeeee");

        colorList.add("#7fd4cf");
        colorList.add("#c0f0b6");
        colorList.add("#ecf5d0");
        colorList.add("#f7f17e");
        colorList.add("#dbd650");

        colorList.add("#276ca3");
        colorList.add("#ac1d10");
        colorList.add("#599bab");
        colorList.add("#a0d9e5");

        colorList.add("#ed6e24");
        colorList.add("#fac06a");
        colorList.add("#f8e2b6");

        colorList.add("#ebcfdd");
        colorList.add("#ea9fb9");

        colorList.add("#15575f");
        colorList.add("#397184");
        colorList.add("#638792");

        colorList.add("#c94e4e");
        colorList.add("#4f1b1b");
        colorList.add("#ebeae1");
        colorList.add("#ede69f");

        colorList.add("#cc60b3");
        colorList.add("#512c52");

        colorList.add("#1b5880");
        colorList.add("#e4d882");
        colorList.add("#e8e6df");

        colorList.add("#e36a6c");
        colorList.add("#c3cebd");
        colorList.add("#eee8e6");

        colorList.add("#668e68");
        colorList.add("#f7e8d5");
        colorList.add("#cdbeac");

        colorList.add("#525965");
        colorList.add("#aba499");


        colorList.add("#a4bccd");
        colorList.add("#9c6f4e");
        colorList.add("#a9b4f2");

        colorList.add("#4aea86");
        colorList.add("#1e96c0");
        colorList.add("#afb0de");

        colorList.add("#fd92a0");
        colorList.add("#cdcac6");
    }

    /**
     * Caches the swatch view of one inflated row.
     */
    private static class ViewHolder {
        public ImageView ivColor;
    }

}
