package photokit.core.gesture.rotate;

import android.view.MotionEvent;

/**
 * Two-finger rotation: reports the angle of the line between the first two pointers, in degrees,
 * while both are down.
 */
public class RotationDetector {
    public interface Listener {
        void onRotate(RotationDetector detector);
    }

    public Listener listener;
    public float angle;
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
                active = event.getPointerCount() == 2;
                if (active) {
                    angle = angleOf(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    angle = angleOf(event);
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
            default:
                break;
        }
        return true;
    }

    public static float angleOf(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
