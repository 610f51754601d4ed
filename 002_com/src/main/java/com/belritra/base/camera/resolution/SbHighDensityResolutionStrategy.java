/*
 * Picks a camera preview size by comparing each size's long-to-short aspect ratio with the
 * screen's long-to-short ratio and favouring larger areas, allowing long sides up to 1920. One
 * pass keeps the best index, its area and its ratio difference as running state.
 */
package com.belritra.base.camera.resolution;

import android.hardware.Camera;
import android.os.Build;

public class SbHighDensityResolutionStrategy extends SbResolutionStrategy {

	@Override
	public int getIndexOfBestFittingResolution(Camera.Size[] supported_sizes,
			int screenWidth, int screenHeight) {
		int resolution_index = -1;
		int maximum_area = 0;
		
		float screen_aspect_ratio;
		if (screenWidth > screenHeight) {
			screen_aspect_ratio = (float)screenWidth / (float)screenHeight;
		} else {
			screen_aspect_ratio = (float)screenHeight / (float)screenWidth;
		}
		// Starting at 1.0 means a first candidate is accepted only if its ratio is within 0.7 of
		// the screen's, or within 1.1 when its area is positive.
		float closest_aspect_ratio_diff = 1.0F;
		for (int i = 0; i < supported_sizes.length; i++) {
			float aspect_ratio_diff;
			float aspect_ratio;
			if (supported_sizes[i].width > supported_sizes[i].height) {
				aspect_ratio = (float)supported_sizes[i].width / (float)supported_sizes[i].height;
			} else {
				aspect_ratio = (float)supported_sizes[i].height / (float)supported_sizes[i].width;
			}
			
			int long_side = Math.max(supported_sizes[i].width, supported_sizes[i].height);
			aspect_ratio_diff = Math.abs(screen_aspect_ratio - aspect_ratio);
			int area = supported_sizes[i].width*supported_sizes[i].height;
			// Example with a 1920x1080 screen (ratio 1.778): 1280x720 has diff 0, and 0.3 < 1.0,
			// so it is taken. 1920x1080 then has diff 0, and the area test 0 < 0.1 passes with a
			// larger area, so it replaces 1280x720.
			if ((aspect_ratio_diff + 0.3 < closest_aspect_ratio_diff
					|| (aspect_ratio_diff < closest_aspect_ratio_diff + 0.1 && area > maximum_area))
					&& long_side <= 1920) {
				// Skipped sizes leave the running best unchanged, so later sizes are still
				// compared against the earlier winner.
				if (Build.MODEL.equals("XT890") && long_side == 1024) {
					continue;
				}
				if (Build.MODEL.equals("HTC Desire") && long_side == 1280) {
					continue;
				}
				maximum_area = area;
				resolution_index = i;
				closest_aspect_ratio_diff = aspect_ratio_diff;
			}
		}
		
		// When no size passed the filter, the first listed size is chosen.
		if (resolution_index < 0) {
			resolution_index = 0;
		}
		return resolution_index;
	}
}
