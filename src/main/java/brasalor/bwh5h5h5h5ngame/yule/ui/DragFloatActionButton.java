/*
 * Turns a touch sequence into either a drag or a click. ACTION_DOWN records the finger's raw
 * screen position and the button's own position. ACTION_MOVE starts a drag once the finger has
 * moved farther than the system touch slop, then moves the button by the finger's offset, kept
 * inside the parent's bounds. ACTION_UP clicks only when no drag began, and ACTION_CANCEL just
 * clears the pressed look.
 */
package brasalor.bwh5h5h5h5ngame.yule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

/**
 * A floating button that follows a drag inside its parent, and clicks when it was not dragged.
 */
public class DragFloatActionButton extends Button {
    /**
     * Scaled touch slop in pixels: how far a finger may wander before a press counts as a drag.
     */
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are measured on the screen, so the offset does not shift as the
                // button moves under the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 16, dx 10 and dy 12 give about 15.6, which stays a press. Dx 12
                // and dy 12 give about 17, which starts the drag and drops the pressed look.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // Positions are measured from where the drag began, so the button keeps the
                    // finger's offset and stays between 0 and the parent's width minus its own.
                    setX(clamp(startX + dx, parent.getWidth() - getWidth()));
                    setY(clamp(startY + dy, parent.getHeight() - getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!dragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Limits value to [0, max] and treats a negative max, from a button larger than its parent, as
     * 0. So clamp(300, 200) is 200 and clamp(50, -20) is 0.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
