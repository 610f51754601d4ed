/*
 * Drives one Camera2 device on its own handler thread. It picks a camera by facing and opens it.
 * Once both the device and a TextureView exist, it builds a capture session that streams
 * YUV_420_888 frames to an ImageReader and to the preview surface. Frames and their capture
 * results arrive on separate callbacks and are paired by sensor timestamp before they reach the
 * listener. The *Async methods post work to the camera thread, and the request methods that throw
 * must be called on that thread; the request builder and session stay null until setup is done and
 * are cleared again by close.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.resolution.SbResolutionStrategy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@TargetApi(21)
public class SbCamera2 {
    private static final boolean CHECK_LOOP = true;
    public static final String LOG_IDENTIFIER = "BelritraSDK";

    private CameraDevice mDevice = null;
    private CameraManager mManager = null;
    private CameraCharacteristics mCameraCharacteristics = null;
    /**
     * Shared by every repeating and one-shot request; it is replaced each time a session is built,
     * so edits made on an earlier session's builder do not carry over.
     */
    private CaptureRequest.Builder mRequestBuilder;
    /**
     * Set only when a session is configured, so a non-null value is what finishedInitialization
     * and isRunning report; rebuilding or closing the session resets it to null.
     */
    private CameraCaptureSession mSession;
    private SbResolutionStrategy mResolutionStrategy = null;
    private SbCamera2Listener mListener;
    private Context mContext;
    private TextureView mView;
    /**
     * Used by both the repeating request and the one-shot autofocus capture, so results from both
     * feed the same synchronizer.
     */
    private CaptureRequestCallback mCaptureRequestCallback;

    /**
     * Camera, session and image callbacks are all delivered on this thread's looper, which is why
     * the thread-checking methods compare against its id.
     */
    private final HandlerThread mHandlerThread;
    private final Handler mHandler;

    /**
     * Chosen from the camera's YUV output sizes when a session is built; null before that and
     * again after close.
     */
    private SbResolutionStrategy.Size mCaptureResolution = null;

    public boolean finishedInitialization() {
        return mSession != null;
    }

    public interface CaptureRequestUpdater {
        void run(CaptureRequest.Builder requestBuilder);
    }

    public SbResolutionStrategy.Size getCaptureResolution() {
        return mCaptureResolution;
    }

    /**
     * Callable from any thread, but it acts only once a view and a session exist; a rotation sent
     * earlier is not stored, so it must be sent again.
     */
    public void adjustToDisplayRotation(int displayRotation) {
        if (mView == null || !finishedInitialization()) {
            return;
        }

        TextureViewTransformation.adjustView(mView, displayRotation, mContext, this);
    }

    public Handler getCameraHandler() {
        return mHandler;
    }

    public CameraCharacteristics getCharacteristics() {
        return mCameraCharacteristics;
    }

    public void postToLoop(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Returns at once; the open runs on the camera thread, and success or failure is reported only
     * through the listener.
     */
    public void startAsync(final SbICamera.CameraFacing cameraFacing, final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startNoLoop(cameraFacing, context);
            }
        });
    }

    /**
     * Lookup or open failures are reported as listener error 2 and clear the context, so that a
     * later start can try again.
     */
    public void startNoLoop(SbICamera.CameraFacing facingRequest,
                            Context context) {
        // A non-null context means start already ran and neither close nor a failed open has
        // cleared it, so repeated starts are ignored.
        if (mContext != null) {
            return;
        }

        mContext = context;
        mManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = findMatchingCamera(mManager, facingRequest);
            if (cameraId == null) {
                throw new Exception("no camera available");
            }

            Log.i(LOG_IDENTIFIER, "open camera");
            // Opening is asynchronous, and the device reaches mDevice only in
            // CameraStateCallback.onOpened.
            doOpenCamera(new CameraStateCallback(cameraId), cameraId);
        } catch (Exception error) {
            Log.e(LOG_IDENTIFIER, "No camera available.");
            mContext = null;
            mListener.onError(2, "No camera available.");
        }
    }

    public void closeAsync() {
       mHandler.post(new Runnable() {
           @Override
           public void run() {
               closeNoLoop();
           }
       });
    }

    /**
     * Acts only when a device is open: it stops in-flight captures, closes the device and clears
     * per-run state, including the context, so that the next start is accepted.
     */
    private void closeNoLoop() {
        Log.i(LOG_IDENTIFIER, "close camera");

        if (mDevice == null) {
            return;
        }
        if (mSession != null) {
            try {
                // Failures here are ignored because the device is closed right afterwards.
                mSession.abortCaptures();
            } catch (CameraAccessException | IllegalStateException e) {
                // ignore these errors
            }
            mSession = null;
        }
        mDevice.close();
        mDevice = null;
        mCaptureResolution = null;
        mView = null;
        mSession = null;
        mContext = null;
        mListener.didClose();
    }

    /**
     * Either this or onOpened may arrive second, and both call tryCreateCaptureSession, which goes
     * ahead only when a view and a device are both present.
     */
    public void setViewAsync(final TextureView textureView) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mView = textureView;
                tryCreateCaptureSession();
            }
        });

    }

    /**
     * Must be set before a session is built, because computeBestCaptureResolution calls the
     * strategy without checking it.
     */
    public void setResolutionStrategy(SbResolutionStrategy strategy) {
        mResolutionStrategy = strategy;
    }

    public boolean isRunning() {
        return mSession != null;
    }

    /**
     * Also called again by the availability callback to retry the same camera id; access failures
     * clear the context and report error 2.
     */
    private void doOpenCamera(CameraStateCallback stateCallback,
                              String cameraId) {
        try {
            mManager.openCamera(cameraId, stateCallback, mHandler);
            mCameraCharacteristics = mManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException error) {
            Log.e(LOG_IDENTIFIER, "Failed to access camera.");
            mContext = null;
            mListener.onError(2, "Failed to access camera.");
        }
    }

    /**
     * Each start creates one instance. Its startup flag lets an error on the first attempt wait
     * for the camera to become free instead of failing at once.
     */
    final class CameraStateCallback extends CameraDevice.StateCallback {
        private boolean mStartup = true;
        private final CameraManager.AvailabilityCallback mAvailabilityCallback;

        public CameraStateCallback(final String camId) {
            // Called for every camera whose availability changes. Only the requested id triggers a
            // reopen, and that reopen counts as past startup, so a second error is reported.
            mAvailabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId) {
                    if (camId.equals(cameraId)) {
                        mStartup = false;
                        doOpenCamera(CameraStateCallback.this, camId);
                    }
                }
            };
        }

        @Override
        public void onOpened(CameraDevice camera) {
            mDevice = camera;
            try {
                mManager.getCameraCharacteristics(mDevice.getId());
            } catch (CameraAccessException e) {
                Log.e(LOG_IDENTIFIER, "Could not retrieve camera characteristics.", e);
                closeAsync();
            }
            tryCreateCaptureSession();
            // The retry listener is not needed once the device has opened.
            mManager.unregisterAvailabilityCallback(mAvailabilityCallback);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.i(LOG_IDENTIFIER, "disconnected camera");
            closeAsync();
            mManager.unregisterAvailabilityCallback(mAvailabilityCallback);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            closeAsync();

            // On the first attempt an error such as camera in use is not reported; the callback
            // waits for this camera to become available and then reopens it once.
            if (mStartup) {
                Log.d(LOG_IDENTIFIER, "Registering availybility callback because of error: " + errorCodeToString(error));
                mManager.registerAvailabilityCallback(mAvailabilityCallback, mHandler);
            } else {
                Log.i(LOG_IDENTIFIER, "error while accessing the camera: " + errorCodeToString(error));
                mContext = null;
                mListener.onError(2,
                        errorCodeToString(error));
            }
        }
    }

    /**
     * A new instance is made for each session build, and its constructor links the image listener
     * and the capture callback to a fresh synchronizer, so each session pairs frames and results
     * in its own queues.
     */
    final class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        final ImageReader mImageReader;
        final SbResolutionStrategy.Size mPreviewSize;

        CaptureSessionStateCallback(ImageReader imageReader, OnImageAvailableListener imageAvailableListener,
                               SbResolutionStrategy.Size previewSize) {
            mPreviewSize = previewSize;
            mImageReader = imageReader;

            ImageMetadataSynchronizer imageMetadataSynchronizer = new ImageMetadataSynchronizer();
            imageAvailableListener.setCapturedImagesQueue(imageMetadataSynchronizer);
            mCaptureRequestCallback = new CaptureRequestCallback(imageMetadataSynchronizer);
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The device may have been closed while the session was being configured; in that case
            // the session is not kept.
            if (mDevice == null) {
                return;
            }

            mSession = session;

            // The two listener hooks wrap the start of the repeating request, and the after hook
            // runs even if starting it failed.
            mListener.onBeforeCaptureSessionStarted();
            try {
                mSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureRequestCallback, mHandler);
            } catch (Exception e1) {
                Log.e(LOG_IDENTIFIER, "camera failed to give access", e1);
                mListener.onError(2, "camera failed to give access");
            }

            mListener.onAfterCaptureSessionStarted(mPreviewSize);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(LOG_IDENTIFIER, "session configuration failed");
            mListener.onError(2,"session configuration failed");
        }
    }

    private boolean supportsYuv420(StreamConfigurationMap cameraConfigs) {
        for (int format : cameraConfigs.getOutputFormats()) {
            if (format == ImageFormat.YUV_420_888) {
                return true;
            }
        }
        return false;
    }

    /**
     * The candidates are every YUV_420_888 output size of the camera, and the strategy picks one
     * using the context.
     */
    private SbResolutionStrategy.Size computeBestCaptureResolution() {
        StreamConfigurationMap configs = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (!supportsYuv420(configs)) {
            Log.e(LOG_IDENTIFIER, "Unsupported camera.");
            mListener.onError(2, "Unsupported camera.");
        }

        List<SbResolutionStrategy.Size> supportedSizes = new ArrayList<>();
        for (Size size: configs.getOutputSizes(ImageFormat.YUV_420_888)) {
            supportedSizes.add(new SbResolutionStrategy.Size(size.getWidth(), size.getHeight()));
        }

        return mResolutionStrategy.getResolution(mContext, supportedSizes);
    }

    /**
     * Needs an open device, an attached view and an existing SurfaceTexture; if any of these is
     * missing it returns and waits for the next trigger.
     */
    private void tryCreateCaptureSession() {
        if (mView == null || mDevice == null) {
            return;
        }

        // Clearing the session first makes finishedInitialization false while the new session is
        // being configured.
        mSession = null;
        List<Surface> surfaces = new ArrayList<>();

        SurfaceTexture surfaceTexture = mView.getSurfaceTexture();
        if (surfaceTexture == null) {
            return;
        }

        mCaptureResolution = computeBestCaptureResolution();
        // The reader holds at most two images at once, so images must be closed for new frames to
        // be acquired.
        ImageReader imageReader = ImageReader.newInstance(
                mCaptureResolution.width, mCaptureResolution.height,
                ImageFormat.YUV_420_888, 2);

        // The preview buffer gets the same size as the analysis stream, so both targets of one
        // request match.
        surfaceTexture.setDefaultBufferSize(
                mCaptureResolution.width, mCaptureResolution.height);
        Surface surface = new Surface(surfaceTexture);

        Surface imageReaderSurface = imageReader.getSurface();
        surfaces.add(imageReaderSurface);
        surfaces.add(surface);

        OnImageAvailableListener imageAvailableListener = new OnImageAvailableListener();

        imageReader.setOnImageAvailableListener(imageAvailableListener, mHandler);

        try {
            // The preview template is the base for every later update to the builder.
            mRequestBuilder = mDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mRequestBuilder.addTarget(imageReaderSurface);
            mRequestBuilder.addTarget(surface);

            mDevice.createCaptureSession(surfaces, new CaptureSessionStateCallback(
                    imageReader, imageAvailableListener, mCaptureResolution), mHandler);
        } catch (CameraAccessException e) {
            Log.e(LOG_IDENTIFIER, "camera failed to give access");
            mListener.onError(2, "camera failed to give access");
            return;
        }

        // Code 0 is sent once session creation has been requested; the configuration itself
        // finishes later in onConfigured.
        mListener.notify(0, "");
    }

    /**
     * Takes only the newest frame on each callback, dropping older pending ones, and hands it to
     * the synchronizer.
     */
    final class OnImageAvailableListener implements ImageReader.OnImageAvailableListener {
        private ImageMetadataSynchronizer mSynchronizer;

        /**
         * Counted modulo 30, so the warning is logged on the 1st, 31st, 61st failure and so on,
         * not on every frame.
         */
        int errorCount = 0;

        public void setCapturedImagesQueue(ImageMetadataSynchronizer synchronizer) {
            mSynchronizer = synchronizer;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image;
            try {
                image = imageReader.acquireLatestImage();
            } catch (IllegalStateException e) {
                //There was no buffer available, we'll try again on the next image.
                if (errorCount == 0) {
                    Log.w(LOG_IDENTIFIER, "No buffer available for next image.");
                }
                errorCount = (errorCount + 1) % 30;
                return;
            }
            if (image == null) {
                return;
            }

            mSynchronizer.pushImage(image);
        }
    }

    /**
     * Images and capture results arrive through different callbacks, so each is queued and the two
     * are matched by sensor timestamp.
     */
    final class ImageMetadataSynchronizer {
        private final class MetadataWrapper {
            private MetadataWrapper(CaptureRequest request, TotalCaptureResult result) {
                this.request = request;
                this.result = result;
            }
            CaptureRequest request;
            TotalCaptureResult result;
        }

        private final Queue<Image> mImageQueue = new LinkedList<>();
        private final Queue<MetadataWrapper> mMetadataQueue = new LinkedList<>();

        public void pushImage(Image image) {
            mImageQueue.add(image);
            processQueues();
        }

        public void pushMetadata(CaptureRequest request, TotalCaptureResult result) {
            mMetadataQueue.add(new MetadataWrapper(request, result));
            processQueues();
        }

        /**
         * Compares the oldest entry of each queue and discards the older one, closing it if it is
         * an image; equal timestamps are delivered together. Example: images at 100 and 200 with
         * one result at 200 close image 100, then deliver image 200 with that result. A delivered
         * image is not closed here.
         */
        private void processQueues() {
            while (!mImageQueue.isEmpty() && !mMetadataQueue.isEmpty()) {
                long oldestImageTimestamp = mImageQueue.peek().getTimestamp();
                long oldestMetadataTimestamp = mMetadataQueue.peek().result.get(CaptureResult.SENSOR_TIMESTAMP);

                if (oldestImageTimestamp < oldestMetadataTimestamp) {
                    mImageQueue.poll().close();
                } else if (oldestImageTimestamp > oldestMetadataTimestamp) {
                    mMetadataQueue.remove();
                } else {
                    MetadataWrapper wrapper = mMetadataQueue.poll();

                    mListener.onImageAvailable(mImageQueue.poll(), wrapper.result);
                }
            }
        }
    }

    final class CaptureRequestCallback extends CameraCaptureSession.CaptureCallback {
        private final ImageMetadataSynchronizer mSynchronizer;

        CaptureRequestCallback(ImageMetadataSynchronizer synchronizer) {
            mSynchronizer = synchronizer;
        }

        @Override
        public void onCaptureStarted(CameraCaptureSession session,
                                     CaptureRequest request,
                                     long timestamp, long frameNumber) {
            // Reported when exposure of a request starts, before its result or image is available.
            mListener.onCaptureRequestApplied(request, timestamp);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            mSynchronizer.pushMetadata(request, result);
        }
    }

    /**
     * Runs the updater at once when already on the camera thread with a builder, otherwise later
     * on that thread; no second updater is applied.
     */
    public void updateCaptureRequestAsync(CaptureRequestUpdater requestUpdater) {
        updateCaptureRequest(requestUpdater, null);
    }

    /**
     * The first updater changes the builder before the repeating request is built. The second runs
     * after the build, so its edits reach only later builds, such as the next update or trigger.
     */
    public void updateCaptureRequest(final CaptureRequestUpdater requestUpdater,
                                     final CaptureRequestUpdater requestUpdaterBeforeReset) {
        if (Thread.currentThread().getId() == mHandlerThread.getId() && mRequestBuilder != null) {
            requestUpdater.run(mRequestBuilder);
            updateCaptureRequestNoLoop(requestUpdaterBeforeReset);
        } else {
            // Re-post on the camera thread until the request builder exists.
            postToLoop(new Runnable() {
                @Override
                public void run() {
                    if (mRequestBuilder == null) {
                        postToLoop(this);
                        return;
                    }

                    requestUpdater.run(mRequestBuilder);
                    updateCaptureRequestNoLoop(requestUpdaterBeforeReset);
                }
            });
        }
    }

    /**
     * Changes only the builder and does not resubmit the repeating request, so the change takes
     * effect on the next update or trigger.
     */
    public void modifyCaptureRequestAsync(final CaptureRequestUpdater requestUpdater) {
        if (Thread.currentThread().getId() == mHandlerThread.getId()) {
            requestUpdater.run(mRequestBuilder);
        } else {
            postToLoop(new Runnable() {
                @Override
                public void run() {
                    requestUpdater.run(mRequestBuilder);
                }
            });
        }
    }

    /**
     * Like modifyCaptureRequestAsync, this changes only the builder; call
     * updateRepeatingCaptureRequest afterwards to apply the change.
     */
    public <T> void modifyCaptureRequest(CaptureRequest.Key<T> key, T value) {
        if (Thread.currentThread().getId() != mHandlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }

        mRequestBuilder.set(key, value);
    }

    public void updateRepeatingCaptureRequest() {
        if (Thread.currentThread().getId() != mHandlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }

        updateCaptureRequestNoLoop(null);
    }

    /**
     * Sends one capture that starts autofocus, then sets the builder's trigger back to idle so
     * that later repeating requests do not restart autofocus on every frame.
     */
    public void triggerCaptureRequest() {
        if (Thread.currentThread().getId() != mHandlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }

        if (mSession == null || mDevice == null) {
            return;
        }

        try {
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            CaptureRequest captureRequest = mRequestBuilder.build();
            mRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mSession.capture(captureRequest, mCaptureRequestCallback, mHandler);
        } catch (CameraAccessException e) {
            mListener.onError(2, "the camera failed to give access");
        }
    }

    /**
     * Does nothing before the session exists; edits made to the builder in the meantime are picked
     * up by the first repeating request in onConfigured.
     */
    private void updateCaptureRequestNoLoop(CaptureRequestUpdater requestUpdaterBeforeReset) {
        if (mSession == null || mDevice == null) {
            return;
        }

        try {
            CaptureRequest captureRequest = mRequestBuilder.build();

            if (requestUpdaterBeforeReset != null) {
                requestUpdaterBeforeReset.run(mRequestBuilder);
            }

            mSession.setRepeatingRequest(captureRequest, mCaptureRequestCallback, mHandler);
        } catch (CameraAccessException e) {
            mListener.onError(2, "the camera failed to give access");
        }
    }

    /**
     * Returns the first camera, in the manager's order, whose lens faces the requested way;
     * external lenses never match, and null means no camera matched.
     */
    private String findMatchingCamera(CameraManager manager,
                                      SbICamera.CameraFacing facingRequest)
            throws CameraAccessException {
        String[] cameraIds = manager.getCameraIdList();
        for (String cameraId : cameraIds) {
            CameraCharacteristics cam = manager.getCameraCharacteristics(cameraId);

            int lensFacing = cam.get(CameraCharacteristics.LENS_FACING);
            if (lensFacing == CameraCharacteristics.LENS_FACING_BACK &&
                    facingRequest == SbICamera.CameraFacing.BACK) {
                return cameraId;
            } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT &&
                    facingRequest == SbICamera.CameraFacing.FRONT) {
                return cameraId;
            }
        }

        return null;
    }

    private String errorCodeToString(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "fatal camera error";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "camera is disabled";
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "camera already in use";
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                return "camera service encountered a fatal error";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "max number of used cameras reached";
            default:
                return "unknown error";
        }
    }

    /**
     * Sensor orientation in degrees, or 0 before the camera's characteristics have been read.
     */
    public int getCameraToNativeDeviceOrientation() {
        CameraCharacteristics characteristics = getCharacteristics();
        if (characteristics == null) {
            return 0;
        }

        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    public boolean isCameraFacingFront() {
        CameraCharacteristics characteristics = getCharacteristics();
        if (characteristics == null) {
            return false;
        }

        return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * Direct access to the live builder for this package; null until a session build has started.
     */
    CaptureRequest.Builder getRequestBuilder() {
        return mRequestBuilder;
    }

    /**
     * Starts the camera thread immediately, so each instance owns its own looper.
     */
    public SbCamera2(SbCamera2Listener listener) {
        mListener = listener;

        mHandlerThread = new HandlerThread("CameraHandler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
}
