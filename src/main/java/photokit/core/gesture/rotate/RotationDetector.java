/*
 * Tracks an accumulating two-finger rotation angle. A second finger landing records start, each
 * move recomputes angle from start and the current line, and any finger lifting ends the gesture
 * while keeping angle. Callers read getAngle from onRotate.
 */
package photokit.core.gesture.rotate;

import android.view.MotionEvent;

/**
 * Two-finger rotation: reports how far the line between the first two pointers has turned, in
 * degrees counter-clockwise on screen, while both are down; each gesture goes on from the angle
 * the last one ended at, as the listener turns by the change since the angle it saw last.
 */
public class RotationDetector {
    public interface Listener {
        void onRotate(RotationDetector detector);
    }

    public Listener listener;
    public float angle;
    /**
     * Holds angle plus the line's angle at gesture start, so each move adds only the turn since
     * then to the earlier total.
     */
    public float start;
    public boolean active;

    public RotationDetector(Listener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Active only when exactly the second finger lands; a third finger gives a count
                // of 3 and stops rotation.
                active = event.getPointerCount() == 2;
                if (active) {
                    // With angle 30 and an initial line at 10°, start is 40; if the line turns to
                    // −20°, angle becomes 60.
                    start = angle + angleOf(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // Pointers 0 and 1 are used, and the ≥ 2 check keeps those indices valid.
                    angle = start - angleOf(event);
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; angle keeps its value for the next one.
                active = false;
                break;
            default:
                break;
        }
        return true;
    }

    public static float angleOf(MotionEvent event) {
        // atan2 in screen coordinates, where y grows downward; the subtraction in onTouchEvent
        // makes positive values counter-clockwise.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
