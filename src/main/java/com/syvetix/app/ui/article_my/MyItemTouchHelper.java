/*
 * Callback pair that reports an item moved between two positions or dismissed at one.
 */
package com.syvetix.app.ui.article_my;

public interface MyItemTouchHelper {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDissmiss(int postion);
}
