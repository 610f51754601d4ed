/*
 * Holds the camera preview settings shared between the init thread and the preview (orientation,
 * facing, preview size, max zoom, torch and autofocus flags, frame buffers) and notifies
 * registered listeners of torch and camera-switch transitions. The two transition setters post a
 * message only when their flag actually changes, and a static handler dispatches it to each
 * listener in the list passed with the message.
 */
package com.belritra.base.camera;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class SbCameraPreviewState {
       
    /**
     * Message codes for sHandler; torch codes carry the torch listener list, camera-switch codes
     * the camera-switch list.
     */
    private static final int TORCH_SWITCH_START = 1;
    private static final int TORCH_SWITCH_END = 2;
    private static final int CAMERA_SWITCH_START = 3;
    private static final int CAMERA_SWITCH_END = 4;
    
    /**
     * Values stored by setCameraFacing and compared against the facing preference when a camera is
     * opened.
     */
    public static final int BACK_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;
    
    /**
     * mTorchActive drives the torch start and end events, while mTorchOn holds the requested torch
     * state read when the camera is configured.
     */
    private boolean mTorchActive;
    private boolean mInitThreadFinished;
    private int mDisplayOrientation;
    private int mCameraFacing;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mMaxZoom;
    private boolean mTorchOn;
    private boolean mAutoFocusEnabled;
    
    private ArrayList<SbTorchSwitchListener> mTorchSwitchListeners;
    private ArrayList<SbCameraSwitchListener> mCameraSwitchListeners;
    
    private ArrayList<byte[]> mVideoBuffers;
    
    /**
     * Each case iterates over a copy of the listener list, so a listener may add or remove
     * listeners from within its callback without a ConcurrentModificationException; a message
     * whose obj is not an ArrayList is ignored.
     */
    private static Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TORCH_SWITCH_START:
                    if (msg.obj instanceof ArrayList<?>) {
                        ArrayList<SbTorchSwitchListener> listeners
                            = (ArrayList<SbTorchSwitchListener>) msg.obj;
                        for (SbTorchSwitchListener listener : new ArrayList<SbTorchSwitchListener>(listeners)) {
                            listener.onTorchSwitchStart();
                        }
                    }
                    break;
                case TORCH_SWITCH_END:
                    if (msg.obj instanceof ArrayList<?>) {
                        ArrayList<SbTorchSwitchListener> listeners
                                = (ArrayList<SbTorchSwitchListener>) msg.obj;
                        for (SbTorchSwitchListener listener : new ArrayList<SbTorchSwitchListener>(listeners)) {
                            listener.onTorchSwitchEnd();
                        }
                    }
                    break;
                case CAMERA_SWITCH_START:
                    if(msg.obj instanceof ArrayList<?>) {
                        ArrayList<SbCameraSwitchListener> listeners
                        = (ArrayList<SbCameraSwitchListener>) msg.obj;
                        for (SbCameraSwitchListener listener : new ArrayList<SbCameraSwitchListener>(listeners)) {
                            listener.onCameraSwitchStart();
                        }            
                    }
                    break;
                case CAMERA_SWITCH_END:
                    if(msg.obj instanceof ArrayList<?>) {
                    ArrayList<SbCameraSwitchListener> listeners
                            = (ArrayList<SbCameraSwitchListener>) msg.obj;
                    for (SbCameraSwitchListener listener : new ArrayList<SbCameraSwitchListener>(listeners)) {
                        listener.onCameraSwitchEnd();
                    }  
                    }
                    break;
            }
        }
    };
    
    public SbCameraPreviewState() {
        mTorchActive = false;
        // Starts as finished so that the first setInitThreadFinished(false) fires
        // CAMERA_SWITCH_START.
        mInitThreadFinished = true;
        mDisplayOrientation = 0;
        mCameraFacing = BACK_CAMERA;
        mTorchOn = false;
        mAutoFocusEnabled = true;
        
        mTorchSwitchListeners = new ArrayList<SbTorchSwitchListener>();
        mCameraSwitchListeners = new ArrayList<SbCameraSwitchListener>();
        
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        
        mVideoBuffers = new ArrayList<byte[]>();
    }
    
    /**
     * Duplicates are not checked, so a listener added twice is called twice; remove drops one
     * occurrence.
     */
    public void addTorchSwitchListener(SbTorchSwitchListener listener) {
        mTorchSwitchListeners.add(listener);
    }
    
    public void removeTorchSwitchListener(SbTorchSwitchListener listener) {
        mTorchSwitchListeners.remove(listener);
    }
    
    public void addCameraSwitchListener(SbCameraSwitchListener listener) {
        mCameraSwitchListeners.add(listener);
    }
    
    public void removeCameraSwitchListener(SbCameraSwitchListener listener) {
        mCameraSwitchListeners.remove(listener);
    }
    
    protected boolean isTorchActive() {
        return mTorchActive;
    }
    
    /**
     * Posts TORCH_SWITCH_END on true to false and TORCH_SWITCH_START on false to true; setting the
     * same value posts nothing. The message carries the live list, so the listeners called are
     * those present when the handler runs, not when the message was sent.
     */
    protected void setTorchActive(boolean active) {
        if (mTorchActive && !active) {
            sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_END, mTorchSwitchListeners));
        } else if (!mTorchActive && active) {
            sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_START, mTorchSwitchListeners));
        }
        mTorchActive = active;
    }
    
    protected boolean isInitThreadFinished() {
        return mInitThreadFinished;
    }
    
    /**
     * Same edge rule as setTorchActive: true to false posts CAMERA_SWITCH_START, false to true
     * posts CAMERA_SWITCH_END.
     */
    protected void setInitThreadFinished(boolean finished) {
        if (mInitThreadFinished && !finished) {
            sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_START, mCameraSwitchListeners));
        } else if (!mInitThreadFinished && finished) {
            sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_END, mCameraSwitchListeners));
        }
        mInitThreadFinished = finished;
    }
    
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }
    
    protected void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }
   
    public void addVideoBuffer(byte[] buffer) {
        mVideoBuffers.add(buffer);
    }
    
    /**
     * Returns the live list, so callers see buffers added or cleared later and any change they
     * make alters the state.
     */
    public List<byte[]> getVideoBuffers() {
        return mVideoBuffers;
    }
    
    public int getCameraFacing() {
        return mCameraFacing;
    }
    
    protected void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }
    
    public int getPreviewWidth() {
        return mPreviewWidth;
    }
    
    protected void setPreviewWidth(int previewWidth) {
        mPreviewWidth = previewWidth;
    }
    
    public int getPreviewHeight() {
        return mPreviewHeight;
    }
    
    protected void setPreviewHeight(int previewHeight) {
        mPreviewHeight = previewHeight;
    }
    
    protected boolean isAutoFocusEnabled() {
        return mAutoFocusEnabled;
    }
    
    protected void setAutoFocusEnabled(boolean enabled) {
        mAutoFocusEnabled = enabled;
    }
    
    /**
     * Zero until a camera reporting zoom support has been initialised.
     */
    public int getMaxZoom() {
        return mMaxZoom;
    }
    
    protected void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }
    
    protected boolean isTorchOn() {
        return mTorchOn;
    }
    
    protected void setTorchOn(boolean on) {
        mTorchOn = on;
    }
    
    /**
     * Called before the buffers for a newly opened camera are added.
     */
    public void clearVideoBuffers() {
    	mVideoBuffers.clear();
    }
    
}
