package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.TextureView;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.system.SbSystemUtils;

/**
 * This class is responsible for adjusting the preview
 * surface for the capture session.
 * This allows the correct display orientation on all
 * devices.
 *
 * The transformation is simple as:
 * <ul>
 *     <li>
 *         Transform the 0,0,width, height of the view to the
 *         portrait(resp. landscape) orientation of the device
 *         using a rect transformation.
 *     </li>
 *     <li>Rotate the box according to rotation specified.</li>
 *     <li>Compute the resulting rect on the bounding box</li>
 *     <li>Compute the final size adjustment (scaleX, scaleY)</li>
 *     <li>Post the scale and rotation to runOnUI Thread on the View.</li>
 * </ul>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TextureViewTransformation {
    /**
     * Swapping video dimensions on portrait-default devices matches the buffer to the view's
     * natural axes before rotating.
     */
    public static void adjustView(final TextureView textureView, int rotationInDegrees, Context context, SbCamera2 camera) {

        int videoHeight = camera.getCaptureResolution().height;
        int videoWidth = camera.getCaptureResolution().width;
        int phoneOrientation = SbSystemUtils.getDeviceDefaultOrientation(context);
        if (phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int tempWidth = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tempWidth;
        }
        RectF textureRectF = new RectF(0, 0, videoWidth, videoHeight);

        // Get the textureView dimensions stored on the view.
        int textureViewWidth = textureView.getWidth();
        int textureViewHeight = textureView.getHeight();

        RectF previewRectF = new RectF(0, 0, textureViewWidth, textureViewHeight);
        float centerX = previewRectF.centerX();
        float centerY = previewRectF.centerY();
        // Centers the video rect on the view so the rotation and scale below use the view center
        // as the pivot.
        textureRectF.offset(
                centerX - textureRectF.centerX(),
                centerY - textureRectF.centerY());

        Matrix matrix = new Matrix();
        matrix.setRectToRect(previewRectF, textureRectF, Matrix.ScaleToFit.FILL);

        //Compute rotation to correct orientation
        int degreeCorrection = -camera.getCameraToNativeDeviceOrientation();
        if (camera.isCameraFacingFront()) {
            degreeCorrection = -degreeCorrection;
        }

        int finalRotationValue = rotationInDegrees + degreeCorrection;
        finalRotationValue =  SbICamera.normalizeRotation(finalRotationValue);

        matrix.postRotate(finalRotationValue, centerX, centerY);

        // At 90 or 270 degrees the content axes swap, so the scale compares width with height.
        if (finalRotationValue % 180 != 0) {
            int tmp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = tmp;
        }
        float scaleY = (float)textureViewHeight / videoHeight ;
        float scaleX = (float)textureViewWidth / videoWidth ;

        // The larger factor fills the view and crops the overflow rather than letterboxing; e.g.
        // scales 1.2 and 1.5 give 1.5.
        float scaleFactor = Math.max(scaleY, scaleX);
        matrix.postScale(scaleFactor, scaleFactor, centerX, centerY);

        // setTransform must run on the UI thread, and the matrix is effectively final for the
        // runnable.
        textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setTransform(matrix);
            }
        });
    }
}
