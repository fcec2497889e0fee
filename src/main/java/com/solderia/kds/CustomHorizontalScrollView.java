/*
 * A horizontal scroll view that moves by one full view width per fling instead of scrolling
 * freely. Its own touch and intercept handlers return false, so after setFeatureItems() is called
 * every touch goes to a GestureDetector. That detector's onFling steps mActiveFeature up or down
 * by one and smooth-scrolls to mActiveFeature times the measured width. fullLeft, fullRight and
 * getCurrentLeftPage keep a separate left-page number that treats myNumPages as two halves.
 */
package com.solderia.kds;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private GestureDetector mGestureDetector;
    /**
     * A fling counts only if it covers more than 5 pixels horizontally.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    /**
     * Compared with the absolute horizontal fling velocity, in pixels per second, and must be
     * exceeded.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    /**
     * Index of the page reached by flings; the scroll x position is this index times
     * getMeasuredWidth().
     */
    private int mActiveFeature = 0;
    /**
     * Stored and returned through setPageWidth and getPageWidth; the fling code takes its step
     * from getMeasuredWidth() instead.
     */
    private int mMyPageWidth = 240;
    /**
     * Integer division splits this count in half: with 6 pages the right half starts at page 6/2+1
     * = 4, and with 5 pages at 3.
     */
    private int myNumPages = 5;
    private float myLastX = 0;

    /**
     * Holds 1 after fullLeft and myNumPages/2+1 after fullRight.
     */
    private int currentLeftPg = 1;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }
    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPages(int pg) {
        myNumPages = pg;
    }
    public int getPages() {
        return myNumPages;
    }

    public void setPageWidth(int w) {
        mMyPageWidth = w;
    }
    public int getPageWidth() {
        return mMyPageWidth;
    }

    /**
     * The cast drops any fractional part of myLastX.
     */
    public int getLastX_Position() { return (int)myLastX; }

    /** Total number of pages must be an even number with this code */
    public void fullLeft() {
        fullScroll(FOCUS_LEFT);
        currentLeftPg = 1;
    }

    /** Total number of pages must be an even number with this code */
    public void fullRight() {
        fullScroll(FOCUS_RIGHT);

        // With 8 pages, currentLeftPg becomes 8/2+1 = 5.
        currentLeftPg = (myNumPages/2) + 1;
    }

    public int getCurrentLeftPage () {
        // Any value above 1 is reported as the first right-half page, so only 1 or myNumPages/2+1
        // can come back.
        if( currentLeftPg > 1 ) return (myNumPages/2) + 1;
        return 1;
    }

    // Touch handling is done only through the gesture detector set up in setFeatureItems()
    public boolean onTouchEvent(MotionEvent ev)
    {return false;}
    /**
     * Returning false here means this view never takes touch streams away from its child during
     * interception.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {return false;}

    public void setFeatureItems() {

        // Both branches return true, so every event is consumed here and the scroll view's own
        // dragging never runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else return true;
            }
        });

        // The listener reads this field only when an event arrives, so touches must not arrive
        // before this line has run.
        this.mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {



        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                Log.i("FLING", "Fling Detected! Threshold Velocity: " + SWIPE_THRESHOLD_VELOCITY + " MIN DIST: " + SWIPE_MIN_DISTANCE);
                // A positive distance means the finger moved left, from a larger x to a smaller
                // one.
                float distance = e1.getX() - e2.getX();
                Log.i("FLING", "Float Distance: " + distance + "Velocity: " + Math.abs(velocityX));
                // Example: e1 x 400, e2 x 100 and velocityX -1200 give 300 > 5 and 1200 > 300, so
                // the view moves to the next page.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int featureWidth = getMeasuredWidth();
                    // a swipe to the left shows the next page, while one is left to show
                    mActiveFeature = ((mActiveFeature + 1) * featureWidth < getChildAt(0).getMeasuredWidth()) ? mActiveFeature + 1 : mActiveFeature;
                    // For index 2 and width 480, this scrolls to x = 960.
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    int featureWidth = getMeasuredWidth();
                    // Clamped so the index never drops below 0.
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }

            } catch (Exception e) {
                // Errors such as a missing child at index 0 are logged here, and the fling is
                // reported as not handled.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            // Reached when neither direction passes both thresholds, for example a short or slow
            // fling.
            return false;
        }
    }


}
