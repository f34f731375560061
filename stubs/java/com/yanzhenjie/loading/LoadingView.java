/*
 * Stand-in for com.yanzhenjie:loading's LoadingView (the version recyclerview-swipe 1.1.4 was built
 * against is not served): a plain view that shows the load-more spinner as a solid circle in the
 * first of the colours it is given.
 */
package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth((int) (24 * getResources().getDisplayMetrics().density));
        setMinimumHeight(getSuggestedMinimumWidth());
    }

    public void setCircleColors(int color1, int color2, int color3) {
        paint.setColor(color1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
