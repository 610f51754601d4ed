/*
 * Chooses a density-matched logo image when constructed and draws it on a canvas beside the aimer
 * rectangle. The constructor converts 2 dp to pixels and uses that count to choose the base, "2x"
 * or "3x" raw resource, paired with a fixed hash, for an SbImageButtonState. On each call, draw
 * fetches the bitmap from that state, scales it to 6 dp high and anchors it at the aimer's right
 * edge. Legacy mode instead measures y from the opposite edge and draws the logo turned 270
 * degrees.
 */
package com.belritra.barcodepicker.internal.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.belritra.base.draw.SbDrawUtils;
import com.belritra.base.system.SbResourceUtils;
import com.belritra.base.system.SbSystemUtils;
import com.belritra.base.view.SbImageButtonState;

public class BelritraLogo {
    private final SbImageButtonState mLogoState;
    private final int mWidth;
    private final int mRightImageOffset;
    private boolean mIsLegacy = false;

    public BelritraLogo(Context context, boolean isLegacy) {
        mIsLegacy = isLegacy;
        mWidth = SbSystemUtils.pxFromDp(context, 40);
        mRightImageOffset = SbSystemUtils.pxFromDp(context, 12);
        final int belritra_logo_hash;
        final int belritra_logo_id;
        String logoRes = "belritra_logo";
        int logoHash = -1267530629;
        final int ratio = SbSystemUtils.pxFromDp(context, 2);
        // Thresholds apply to the pixel count for 2 dp: 7 px or more selects 3x, 3 to 6 px selects
        // 2x, and 2 px or fewer keeps the base image.
        if (ratio > 6) {
            logoRes = logoRes + "3x";
            logoHash = -38891707;
        } else if (ratio > 2) {
            logoRes = logoRes + "2x";
            logoHash = -1411821521;
        }
        belritra_logo_id = SbResourceUtils.getResIdentifier(context, logoRes, "raw");
        belritra_logo_hash = logoHash;

        mLogoState = new SbImageButtonState(belritra_logo_id, belritra_logo_hash);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getRightImageOffset() {
        return mRightImageOffset;
    }

    public void draw(final Context context, Canvas canvas, int height, Rect aimerBounds, boolean showLogoInViewfinder) {
        int x = 0;
        int y = 0;

        Bitmap logoBitmap = mLogoState.getBitmap(context);
        // With no bitmap nothing is drawn; a later call tries again.
        if (logoBitmap == null) {
            return;
        }

        final int height_dp = 6;
        final int h = SbSystemUtils.pxFromDp(context, height_dp);
        // Width keeps the bitmap's aspect ratio, and multiplying before dividing limits
        // truncation: a 250x60 bitmap at h = 18 gives w = 75, whereas 250/60*18 would give 72.
        final int w = logoBitmap.getWidth() * h / logoBitmap.getHeight();


        if (mIsLegacy) {
            x = aimerBounds.right;
            // Legacy y is the distance of the aimer's bottom from the view's far edge.
            y = height - aimerBounds.bottom;
        } else {
            x = aimerBounds.right;
            // Due to the height of the image and its positioning,
            // if it is inside of the viewfinder then the y has to be offset differently.
            if (showLogoInViewfinder) {
                // Inside the viewfinder the logo is centred vertically on the aimer's bottom edge.
                y = aimerBounds.bottom - (h / 2);
            } else {
                y = aimerBounds.bottom;
                y += SbSystemUtils.pxFromDp(context, 5);
            }
        }

        if (mIsLegacy) {
            x += SbSystemUtils.pxFromDp(context, 5);
        } else {
            if (!showLogoInViewfinder) {
                y += SbSystemUtils.pxFromDp(context, 5);
            } else {
                // A negative edge buffer (-2 dp) is used as part of the right alignment.
                int edgeBufferDp = -2;
                // x moves 2 dp further left than the right image offset, so the logo sits inside
                // the aimer's right edge.
                x += SbSystemUtils.pxFromDp(context, edgeBufferDp) - mRightImageOffset;
            }
        }

        if (mIsLegacy) {
            // The logo's length w is added to y because, after the quarter turn, the width runs
            // along the y axis.
            SbDrawUtils.drawBitmap(context, canvas,
                    logoBitmap,
                    x, y + w,
                    w, h,
                    false,
                    270, 0);
        } else {
            // Passing x - w puts the logo's right edge, not its left, at x.
            SbDrawUtils.drawBitmap(context, canvas,
                    logoBitmap,
                    x - w, y,
                    w, h,
                    false,
                    0, 0);
        }
    }

}
