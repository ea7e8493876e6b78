/*
 * Lets taps on an EditText's compound drawables act as buttons: onTouchEvent takes each finger
 * lift, drawableAt names the side whose drawable lies under it, and the listener gets that side.
 * Other touches keep the normal text handling.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports a tap on one of its compound drawables (left, top, right, bottom) to its
 * DrawableClickListener; other taps edit the text as usual.
 */
public class CustomEditText extends AppCompatEditText {
    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is tested, so a press that starts in the text and lifts on a drawable
        // counts.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            DrawableClickListener.DrawablePosition position = drawableAt((int) event.getX(), (int) event.getY());
            if (position != null) {
                clickListener.onClick(position);
                // Returning true consumes the lift, so the base class sees no up event for that
                // tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The side whose drawable lies under (x, y) in this view's coordinates, or null. */
    private DrawableClickListener.DrawablePosition drawableAt(int x, int y) {
        Drawable[] drawables = getCompoundDrawables();
        int width = getWidth();
        int height = getHeight();
        // getCompoundDrawables orders left, top, right, bottom; sides are tested left, right, top,
        // bottom, so a corner tap over both left and top reports LEFT. Example: paddingLeft 16 and
        // a 48-wide drawable make x ≤ 64 a left tap at any height.
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[2] != null && x >= width - getPaddingRight() - drawables[2].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[3] != null && y >= height - getPaddingBottom() - drawables[3].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        return null;
    }
}
