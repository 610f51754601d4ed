/*
 * Holds the mutable settings of one camera preview, which the init thread writes and other code
 * reads. Two flags report changes: the torch-active flag and the init-finished flag each post a
 * start or end message when their value flips. A static handler then calls every listener in the
 * list the message carries. The message holds the live list, and the handler copies it before
 * iterating, so a listener can add or remove itself during a callback.
 */
package com.belritra.base.camera;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class SbCameraPreviewState {
	
	/**
	 * Message codes used only by sHandler below.
	 */
	private static final int TORCH_SWITCH_START = 1;
	private static final int TORCH_SWITCH_END = 2;
	private static final int CAMERA_SWITCH_START = 3;
	private static final int CAMERA_SWITCH_END = 4;
	/**
	 * Compared against the facing preference given to the init thread and stored by openCamera().
	 */
	public static final int BACK_CAMERA = 0;
	public static final int FRONT_CAMERA = 1;
	
	/**
	 * Changes to this flag drive the torch start and end notifications; mTorchOn is the separate
	 * requested setting that initCamera() reads to choose a flash mode.
	 */
	private boolean mTorchActive;
	/**
	 * Starts true, so the first call with false posts CAMERA_SWITCH_START.
	 */
	private boolean mInitThreadFinished;
	private int mDisplayOrientation;
	private int mCameraFacing;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private boolean mAutoFocusEnabled;
	/**
	 * Set only when the camera supports zoom; otherwise it keeps the default 0.
	 */
	private int mMaxZoom;
	private boolean mTorchOn;
	/**
	 * Sized width * height * bytes per pixel by initCamera() and handed to the camera as its
	 * callback buffer.
	 */
	private byte[] mBuffer;
	
	private ArrayList<SbTorchSwitchListener> mTorchSwitchListeners;
	private ArrayList<SbCameraSwitchListener> mCameraSwitchListeners;
	/**
	 * Shared by all instances; which instance sent a message is known only from the listener list
	 * in obj.
	 */
	private static Handler sHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case TORCH_SWITCH_START: {
	            	if (msg.obj instanceof ArrayList< ?>) {
	            		ArrayList<SbTorchSwitchListener> listeners = (ArrayList<SbTorchSwitchListener>) msg.obj;
	            		// Iterates over a copy so that a listener removing itself does not raise
	            		// ConcurrentModificationException.
	            		for (SbTorchSwitchListener listener : new ArrayList<SbTorchSwitchListener>(listeners)) {
	            			listener.onTorchSwitchStart();
	            		}
	            	}
	            	break;
	            }
	            case TORCH_SWITCH_END: {
	            	if (msg.obj instanceof ArrayList<?>) {
	            		ArrayList<SbTorchSwitchListener> listeners = (ArrayList<SbTorchSwitchListener>) msg.obj;
	            		for (SbTorchSwitchListener listener : new ArrayList<SbTorchSwitchListener>(listeners)) {
	            			listener.onTorchSwitchEnd();
	            		}
	            	}
	            	break;
	            }
	            case CAMERA_SWITCH_START: {
	            	if (msg.obj instanceof ArrayList<?>) {
	            		ArrayList<SbCameraSwitchListener> listeners = (ArrayList<SbCameraSwitchListener>) msg.obj;
	            		for (SbCameraSwitchListener listener : new ArrayList<SbCameraSwitchListener>(listeners)) {
	            			listener.onCameraSwitchStart();
	            		}
	            	}
	            	break;
	            }
	            case CAMERA_SWITCH_END: {
	            	if (msg.obj instanceof ArrayList<?>) {
	            		ArrayList<SbCameraSwitchListener> listeners = (ArrayList<SbCameraSwitchListener>) msg.obj;
	            		for (SbCameraSwitchListener listener : new ArrayList<SbCameraSwitchListener>(listeners)) {
	            			listener.onCameraSwitchEnd();
	            		}
	            	}
	            	break;
	            }
	            default:
	            	break;
            }
        }
    };
    
    public SbCameraPreviewState() {
    	mTorchSwitchListeners = new ArrayList<SbTorchSwitchListener>();
    	mCameraSwitchListeners = new ArrayList<SbCameraSwitchListener>();
    	mTorchActive = false;
    	mInitThreadFinished = true;
    	mDisplayOrientation = 0;
    	mCameraFacing = BACK_CAMERA;
    	mPreviewWidth = 0;
    	mPreviewHeight = 0;
    	mAutoFocusEnabled = true;
    	mTorchOn = false;
    	mBuffer = null;
    }
    
    /**
     * Duplicates are allowed, and a listener added twice is notified twice; remove drops only one
     * occurrence.
     */
    public void addTorchSwitchListener(final SbTorchSwitchListener listener) {
    	mTorchSwitchListeners.add(listener);
    }
    
    public void removeTorchSwitchListener(final SbTorchSwitchListener listener) {
    	mTorchSwitchListeners.remove(listener);
    }
    
    public void addCameraSwitchListener(final SbCameraSwitchListener listener) {
    	mCameraSwitchListeners.add(listener);
    }
    
    public void removeCameraSwitchListener(final SbCameraSwitchListener listener) {
    	mCameraSwitchListeners.remove(listener);
    }
    
    protected boolean isTorchActive() {
    	return mTorchActive;
    }
    
    /**
     * Only a real change notifies: false to true posts START, true to false posts END, and setting
     * the same value posts nothing.
     */
    protected void setTorchActive(boolean torchActive) {
    	if (mTorchActive && !torchActive) {
    		sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_END, mTorchSwitchListeners));
    	} else if (!mTorchActive && torchActive) {
    		sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_START, mTorchSwitchListeners));
    	}
    	mTorchActive = torchActive;
    }
    
    protected boolean isInitThreadFinished() {
    	return mInitThreadFinished;
    }
    
    /**
     * Mirrors setTorchActive: true to false posts CAMERA_SWITCH_START, false to true posts
     * CAMERA_SWITCH_END.
     */
    protected void setInitThreadFinished(boolean initThreadFinished) {
    	if (mInitThreadFinished && !initThreadFinished) {
    		sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_START, mCameraSwitchListeners));
    	} else if (!mInitThreadFinished && initThreadFinished) {
    		sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_END, mCameraSwitchListeners));
    	}
    	mInitThreadFinished = initThreadFinished;
    }
    
    public int getDisplayOrientation() {
    	return mDisplayOrientation;
    }

    protected void setDisplayOrientation(int displayOrientation) {
    	mDisplayOrientation = displayOrientation;
    }
    
	public int getCameraFacing() {
		return mCameraFacing;
	}

	protected void setCameraFacing(int cameraFacing) {
		this.mCameraFacing = cameraFacing;
	}

	public int getPreviewWidth() {
		return mPreviewWidth;
	}

	protected void setPreviewWidth(int previewWidth) {
		this.mPreviewWidth = previewWidth;
	}

	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	protected void setPreviewHeight(int previewHeight) {
		this.mPreviewHeight = previewHeight;
	}

	protected boolean isAutoFocusEnabled() {
		return mAutoFocusEnabled;
	}

	protected void setAutoFocusEnabled(boolean autoFocusEnabled) {
		this.mAutoFocusEnabled = autoFocusEnabled;
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	protected void setMaxZoom(int maxZoom) {
		this.mMaxZoom = maxZoom;
	}

	protected boolean isTorchOn() {
		return mTorchOn;
	}

	protected void setTorchOn(boolean torchOn) {
		this.mTorchOn = torchOn;
	}

	protected byte[] getBuffer() {
		return mBuffer;
	}

	protected void setBuffer(byte[] buffer) {
		this.mBuffer = buffer;
	}
    
}
