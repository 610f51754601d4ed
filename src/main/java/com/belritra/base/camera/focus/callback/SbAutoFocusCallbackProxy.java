/*
 * Base for adapters forwarding camera focus callbacks to a held listener.
 */
package com.belritra.base.camera.focus.callback;

public abstract class SbAutoFocusCallbackProxy {
	protected SbAutoFocusCallback mListener;
	
	public SbAutoFocusCallbackProxy(SbAutoFocusCallback listener) {
		this.mListener = listener;
	}
}
