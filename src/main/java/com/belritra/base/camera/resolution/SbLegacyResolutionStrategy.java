/*
 * Chooses a preview size from a list using the same aspect-ratio and area scoring as the
 * array-based strategy. Sizes are capped at 1280 on the long side and 720 on the short side.
 */
package com.belritra.base.camera.resolution;

import android.os.Build;

import java.util.List;

public class SbLegacyResolutionStrategy extends SbResolutionStrategy {

	@Override
	public int getIndexOfBestFittingResolution(List<Size> supportedSizes,
			int screenWidth, int screenHeight) {
		// The list is copied into an array in list order, so the returned index refers to the same
		// position in supportedSizes.
		Size[] supported_sizes = supportedSizes.toArray(new Size[0]);
		int resolution_index = -1;
		int maximum_area = 0;
		
		float screen_aspect_ratio;
		if (screenWidth > screenHeight) {
			screen_aspect_ratio = (float)screenWidth / (float)screenHeight;
		} else {
			screen_aspect_ratio = (float)screenHeight / (float)screenWidth;
		}
		// Starting at 1.0 admits a first size within 0.7 of the screen ratio, or any size within
		// 1.1 that has a positive area.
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
			int short_side = Math.min(supported_sizes[i].width, supported_sizes[i].height);
			aspect_ratio_diff = Math.abs(screen_aspect_ratio - aspect_ratio);
			int area = supported_sizes[i].width*supported_sizes[i].height;
			if ((aspect_ratio_diff + 0.3 < closest_aspect_ratio_diff
					|| (aspect_ratio_diff < closest_aspect_ratio_diff + 0.1 && area > maximum_area))
					&& long_side <= 1280 && short_side <= 720) {
				// These model-specific skips run before the state update, so a skipped size never
				// becomes the best.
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
		
		// If nothing passed the filter, index 0 is returned.
		if (resolution_index < 0) {
			resolution_index = 0;
		}
		return resolution_index;
	}
}
