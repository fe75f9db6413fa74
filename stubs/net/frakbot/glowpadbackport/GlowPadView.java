// Stand-in for the GlowPad backport's net.frakbot.glowpadbackport.GlowPadView (not in the
// registry): a plain view with the trigger listener. A swipe (touch down, move past a quarter of
// the view's width or height, up) triggers target 0; the listener hears grab, release and trigger.
package net.frakbot.glowpadbackport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private OnTriggerListener listener;
    private float downX;
    private float downY;

    public GlowPadView(Context context) {
        super(context);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (listener != null) listener.onGrabbed(this, 0);
                return true;
            case MotionEvent.ACTION_UP:
                boolean far = Math.abs(event.getX() - downX) > getWidth() / 4f
                        || Math.abs(event.getY() - downY) > getHeight() / 4f;
                if (listener != null) {
                    listener.onReleased(this, 0);
                    if (far) listener.onTrigger(this, 0);
                    listener.onFinishFinalAnimation();
                }
                return true;
            default:
                return true;
        }
    }
}
