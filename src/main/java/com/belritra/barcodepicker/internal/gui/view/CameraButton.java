/*
 * Image button used to switch the camera facing, hidden (GONE) until shown and rotated by 270
 * degrees in legacy mode. Its position comes from one of two rectangles: a relative one whose x
 * and y are fractions of the parent size, or an absolute one in dp. setRelativeRect and setRect
 * each switch modes, and whichever was called last decides. adjustPlacement turns the chosen
 * rectangle into RelativeLayout parameters. The content description follows the facing direction,
 * with 0 meaning back.
 */
package com.belritra.barcodepicker.internal.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.base.geometry.SbRectangle;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbRotatableImageButton;

@SuppressLint("ViewConstructor")
public class CameraButton extends SbRotatableImageButton {
    public static final String STATE_NORMAL = "normal";
    public static final String STATE_PRESSED = "pressed";

    /**
     * setCameraFacingDirection treats every value other than 0 as front, but the description
     * setters refresh the text only for exactly 0 (back) or 1 (front).
     */
    public int mCameraFacingDirection = 0;
    private int mVisibleIfAvailable = VISIBLE;
    private boolean mIsLegacy = false;
    private SbRectangle mRelativeRect;
    private boolean mUsesRelativeRect = false;
    private String mContentDescriptionWhenBack;
    private String mContentDescriptionWhenFront;

    public CameraButton(final Context context, final boolean isLegacy) {
        // Legacy buttons are rotated 270 degrees, which is why adjustPlacement swaps x and y for
        // them.
        super(context, new SbRectangle(5.0f / 100.0f, 1.0f / 100.0f, 40, 40), isLegacy ? 270 : 0);
        mIsLegacy = isLegacy;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(GONE);
        setState(STATE_NORMAL);
        // restoreDefaults calls setRelativeRect first and setRect last, so a freshly built button
        // is placed in absolute dp mode.
        restoreDefaults(context);
    }

    public void restoreDefaults(final Context context) {
        setResourceIdForState(STATE_NORMAL, SbResourceUtils.getResIdentifier(context, "camera_swap_icon", "raw"));
        setResourceIdForState(STATE_PRESSED,
                SbResourceUtils.getResIdentifier(context, "camera_swap_icon_pressed", "raw"));
        setRelativeRect(new SbRectangle(5.0f / 100.0f, 1.0f / 100.0f, 40, 40));
        setRect(new SbRectangle(15, 15, 40, 40));
        setContentDescriptionWhenBack("Camera Switch (Currently back-facing)");
        setContentDescriptionWhenFront("Camera Switch (Currently front-facing)");
    }

    public void setCameraFacingDirection(final int cameraFacing) {
        mCameraFacingDirection = cameraFacing;
        // Update the content description to notify about the new state
        if (cameraFacing == 0) {
            // Any value other than 0 falls into the front branch.
            setContentDescription(mContentDescriptionWhenBack);
        } else {
            setContentDescription(mContentDescriptionWhenFront);
        }
    }

    public void setVisibilityIfAvailable(final int visibility) {
        mVisibleIfAvailable = visibility;
    }

    public int getVisibilityIfAvailable() {
        return mVisibleIfAvailable;
    }

    @Override
    public void setRect(final SbRectangle rect) {
        super.setRect(rect);
        mUsesRelativeRect = false;
    }

    public void setRelativeRect(final SbRectangle rect) {
        mRelativeRect = rect;
        mUsesRelativeRect = true;
    }

    public void adjustPlacement(final int width, final int height, final int offsetY) {
        SbRectangle rect;
        int x;
        int y;
        if (mUsesRelativeRect) {
            rect = mRelativeRect;
            // Relative mode gives pixels directly. For example, a width of 1080 at x 0.05 gives x
            // 54, and a height of 1920 at y 0.01 gives 19 plus offsetY. offsetY is applied only in
            // this mode.
            x = (int) ((float) width * rect.x);
            y = (int) ((float) height * rect.y) + offsetY;
        } else {
            rect = mRect;
            // Absolute mode truncates the dp values to int before converting them to pixels. The
            // offsetY argument is not used here.
            x = SbSystemUtils.pxFromDp(getContext(), (int) rect.x);
            y = SbSystemUtils.pxFromDp(getContext(), (int) rect.y);
        }
        final int buttonHeight = SbSystemUtils.pxFromDp(getContext(), rect.height);
        // The width keeps the rectangle's aspect ratio relative to the converted height. The
        // default is 40 by 40, so width equals height.
        final int buttonWidth = (int) (rect.width / rect.height * buttonHeight);
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        if (mIsLegacy) {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Legacy layout anchors at the top-left and swaps the axes: y becomes the left margin
            // and x the top margin, matching the 270-degree rotation.
            rParams.leftMargin = y;
            rParams.topMargin = x;
        } else {
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.topMargin = y;
            rParams.rightMargin = x;
        }
        setPadding(0, 0, 0, 0);
        setLayoutParams(rParams);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // show the pressed look while disabled
        if (enabled) {
            // A disabled button shows the pressed image. Enabling it again goes back to the normal
            // image.
            setState(STATE_NORMAL);
        } else {
            setState(STATE_PRESSED);
        }
    }

    public void setContentDescriptionWhenBack(final String contentDescription) {
        mContentDescriptionWhenBack = contentDescription;
        // Update current content description, if state is currently set to back
        if (mCameraFacingDirection == 0) {
            // Only refreshes the text on screen while the camera faces back. Otherwise the new
            // text is stored for the next switch.
            setContentDescription(contentDescription);
        }
    }

    public void setContentDescriptionWhenFront(final String contentDescription) {
        mContentDescriptionWhenFront = contentDescription;
        // Update current content description, if state is currently set to front
        if (mCameraFacingDirection == 1) {
            setContentDescription(contentDescription);
        }
    }
}
