package com.solderia.kds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children top to bottom in a column; when the next child would pass the bottom, it goes
 * on at the top of the next column to the right, in child order.
 */
public class VerticalFlowLayout extends ViewGroup {

    // the width the layout asks for at least, the display's width
    public int width;

    public VerticalFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int bottom = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : heightSize - getPaddingBottom();
        int[] used = flow(bottom, false);

        int measuredWidth = resolveSize(Math.max(width, used[0] + getPaddingRight()), widthMeasureSpec);
        int measuredHeight = heightMode == MeasureSpec.UNSPECIFIED ? used[1] + getPaddingBottom() : heightSize;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(b - t - getPaddingBottom(), true);
    }

    // Walks the children in order, placing them when asked; returns the right edge and the lowest
    // bottom that they reach.
    private int[] flow(int bottom, boolean place) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int columnWidth = 0;
        int maxBottom = y;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (y + h > bottom && y > getPaddingTop()) {
                x += columnWidth;
                y = getPaddingTop();
                columnWidth = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + h);
            }
            y += h;
            columnWidth = Math.max(columnWidth, w);
            maxBottom = Math.max(maxBottom, y);
        }
        return new int[]{x + columnWidth, maxBottom};
    }
}
