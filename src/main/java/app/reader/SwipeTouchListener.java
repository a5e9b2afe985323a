/*
 * Turns touches on a view into four swipe callbacks. Each event is passed to a gesture detector
 * whose fling handler picks the dominant axis and fires a callback only when both the distance and
 * the velocity on that axis exceed 100. Subclasses override onSwipeRight, onSwipeLeft, onSwipeUp
 * and onSwipeDown; the defaults do nothing.
 */
package app.reader;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reports a click on each lift so the view's click handling and accessibility events still
        // fire.
        if (event.getAction() == MotionEvent.ACTION_UP)
            v.performClick();
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning false here means the detector does not claim the down event.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Distance is in pixels and velocity in pixels per second. For example, diffX 150,
                // diffY 40 and velocityX 300 fire onSwipeRight.
                float SWIPE_THRESHOLD = 100f;

                float SWIPE_VELOCITY_THRESHOLD = 100f;

                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive difference is a downward fling.
                    if (diffY > 0)
                        onSwipeDown();
                    else
                        onSwipeUp();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Returning false leaves the fling unconsumed even when a swipe callback ran.
            return false;
        }
    }
}
