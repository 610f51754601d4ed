package com.belritra.base.camera.resolution;

import android.content.Context;
import android.hardware.Camera;

import com.belritra.base.system.SbSystemUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 *  SbResolution strategy base class: find the best-fitting resolution 
 *  given the screen dimensions - to be defined in subclass.
 */
public abstract class SbResolutionStrategy {
	/** Run the resolution selection strategy for this visual camera context: */
	@SuppressWarnings({"deprecation", "unchecked"})
	public int[] getResolution(Context context, Camera camera) {
		List<Camera.Size>		res = null;
		Camera.Size[]			supported_sizes = null;
		Camera.Parameters p;

		try {
			p = camera.getParameters();
			
			// The preview size list is fetched through reflection; any failure, including a null
			// list, lands in the catch below.
			Method get_preview_sizes = p.getClass().getMethod("getSupportedPreviewSizes", (Class[])null);
			res = (List<Camera.Size>) get_preview_sizes.invoke(p, (Object[])null);
			
			supported_sizes = new Camera.Size[res.size()];
			res.toArray(supported_sizes);
			
			// This array is filled but not used after the try block.
			int [][]		resolution = new int[supported_sizes.length][2];
			for (int i = 0; i < supported_sizes.length; i++) {
				resolution[i][0] = supported_sizes[i].width;
				resolution[i][1] = supported_sizes[i].height;			
			}


		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the caller gets a fixed 320x240, whether or not the camera supports
			// it.
			return new int[] { 320, 240 };	// Fall-back resolution
		}

		// {0,0} is returned when the camera reports no sizes or the strategy returns a negative
		// index.
		int [] selected_resolution = new int[] { 0,0 };
		if (res != null && supported_sizes != null && res.size() != 0)  {
			// The display size is queried twice, once per axis.
			int i = getIndexOfBestFittingResolution(supported_sizes, SbSystemUtils.getDisplaySize(context).x, SbSystemUtils.getDisplaySize(context).y);
			
			if (i >= 0) {
				selected_resolution = new int[] { supported_sizes[i].width, supported_sizes[i].height };
			}
		}

		return selected_resolution;
	}

	/**
	 * Return the array index of the best-fitting resolution for the given
	 * screen dimensions; defined by subclasses.
	 */
	public abstract int getIndexOfBestFittingResolution(Camera.Size[] supported_sizes, int width, int height);

}
