/*
 * Defines how a camera preview resolution is chosen: subclasses rank the supported preview sizes,
 * and getResolution collects those sizes, hands them to the subclass with the display size, and
 * returns a width-height pair. The screen size, the supported sizes and the chosen size are each
 * recorded in the diagnostics singleton along the way.
 */
package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

import com.zenberix.scanditsdk.BelritraSDKDiagnostics;
import com.belritra.base.system.SbDeviceProperties;

import java.lang.reflect.Method;
import java.util.List;

public abstract class SbResolutionStrategy {
	/**
	 * Returns an index into supported_sizes. A negative value makes getResolution return {0, 0}.
	 */
	public abstract int getIndexOfBestFittingResolution(Camera.Size[] supported_sizes, int screenWidth, int screenHeight);
	
	@SuppressWarnings("unchecked")
	public int[] getResolution(Context context, Camera mCamera) {
		BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
		
		diagnostics.addValue("screen resolution", new int[]{SbDeviceProperties.getDisplaySize(context).x, SbDeviceProperties.getDisplaySize(context).y});

		List<Camera.Size> sizeList = null;
		Camera.Size[] supported_sizes = null;
		try {
			Camera.Parameters params = mCamera.getParameters();
			// The size list is fetched by reflection. Any failure here, including an exception
			// thrown by the invoked method, lands in the catch block.
			Method get_preview_sizes = params.getClass().getMethod("getSupportedPreviewSizes", (Class[])null);
			sizeList = (List<Camera.Size>) get_preview_sizes.invoke(params, (Object[])null);
			supported_sizes = new Camera.Size[sizeList.size()];
			sizeList.toArray(supported_sizes);
			int resolutions[][] = new int[supported_sizes.length][2];
			for (int i = 0; i < supported_sizes.length; i++) {
				resolutions[i][0] = supported_sizes[i].width;
				resolutions[i][1] = supported_sizes[i].height;
			}
			diagnostics.addValue("supported resolutions", resolutions);
		} catch (Exception e) {
			e.printStackTrace();
			// When the sizes cannot be read, a fixed 320x240 is reported and returned instead.
			int[] res = { 320, 240 };
			diagnostics.addValue("selected resolution", new int[]{res[0], res[1]});
			return res;
		}
		
		int[] resolution = {0, 0};
		// An empty list of supported sizes yields {0, 0} without consulting the subclass.
		if (sizeList == null || supported_sizes == null || sizeList.size() == 0) {
			diagnostics.addValue("selected resolution", new int[]{resolution[0], resolution[1]});
			return resolution;
		}
		
		int resolution_index = getIndexOfBestFittingResolution(supported_sizes, 
				SbDeviceProperties.getDisplaySize(context).x, SbDeviceProperties.getDisplaySize(context).y);
		
		// The selected resolution is recorded in both branches, so diagnostics always show the
		// returned pair, even {0, 0}.
		if (resolution_index >= 0) {
			resolution[0] = supported_sizes[resolution_index].width;
			resolution[1] = supported_sizes[resolution_index].height;
			diagnostics.addValue("selected resolution", resolution);
		} else {
			diagnostics.addValue("selected resolution", resolution);
		}

		return resolution;
	}
}
