package com.belritra.base.view;

import android.content.Context;
import android.graphics.Canvas;

import com.belritra.base.geometry.SbRectangle;

/**
 * Button whose content can be turned a quarter turn; only the constructor sets the rotated state,
 * so it stays fixed for the view's life.
 */
public class SbRotatableImageButton extends SbImageButton {
    private boolean mRotated = false;

    /**
     * The buttons pass 0, or 270 in the legacy layout; any other non-zero value also turns the
     * content the same quarter turn.
     */
    public SbRotatableImageButton(Context context, SbRectangle rect, int rotationDegrees) {
        super(context, rect);
        this.mRotated = rotationDegrees != 0;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRotated) {
            // Swaps the measured sides so the parent lays out the turned shape, e.g. 200x80
            // becomes 80x200.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
    }

    public void draw(Canvas canvas) {
        if (mRotated) {
            // Shift down by the width, then turn a quarter counter-clockwise so the content fits the swapped size.
            canvas.save();
            canvas.translate(0, getWidth());
            canvas.rotate(270f, 0f, 0f);
        }
        super.draw(canvas);
        // Restore only when draw saved above, keeping save and restore paired on the shared
        // canvas.
        if (mRotated) {
            canvas.restore();
        }
    }
}
