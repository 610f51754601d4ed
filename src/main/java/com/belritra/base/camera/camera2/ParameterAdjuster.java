package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

/**
 * Adjusts a value on the camera class
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class ParameterAdjuster implements Runnable {
        // reference to camera
        private SbCamera2 mCamera;

        public final void setCamera(SbCamera2 camera) {
            mCamera = camera;
        }

        protected SbCamera2 getCamera() {
            return mCamera;
        }

        /**
         * Queues this adjuster to run on the camera loop.
         */
        protected void enqueueForUpdate() {
            // Without setCamera this only logs the current stack trace and queues nothing.
            if (mCamera == null) {
                Log.e("BelritraSDK", "Camera not registered on parameter adjuster:\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
            } else {
                // The hop onto the loop first removes pending posts of this wrapper and then
                // reposts the adjuster, so the update always runs on the camera loop.
                mCamera.postToLoop(new Runnable() {
                    @Override
                    public void run() {
                        // remove requests
                        mCamera.getCameraHandler().removeCallbacks(this);

                        mCamera.postToLoop(ParameterAdjuster.this);
                    }
                });
            }
        }

        /**
         * While isAbleToRun is false the adjuster reposts itself on every pass until the check
         * succeeds.
         */
        @Override
        public final void run() {
            // check if the current parameters do allow updating the
            // important values.
            //
            if (!isAbleToRun(mCamera)) {
                // requeue ourself in the hope of the state becoming better.
                mCamera.postToLoop(this);
            } else {
                run(mCamera);
            }
        }

        /**
         * Returns true once the camera has finished initialization, and subclasses may override
         * this check.
         */
        protected boolean isAbleToRun(SbCamera2 camera) {
            if (camera.finishedInitialization()) {
                return true;
            }else{
                return false;
            }
        }

        protected abstract void run(SbCamera2 camera);
}
