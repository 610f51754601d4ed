package com.belritra.base.camera.resolution;

import android.os.Build;

import java.util.List;

/**
 * SbResolution strategy: favor a wide-screen, high density image wherever it's
 * applicable.
 */
public class SbHighDensityResolutionStrategy extends SbResolutionStrategy {

	@SuppressWarnings("deprecation")
	@Override
	public int getIndexOfBestFittingResolution(List<Size> supportedSizes, int screenWidth, int screenHeight) {
		Size[] supported_sizes = supportedSizes.toArray(new Size[0]);
		int selected_index = -1;
		float current_ratio_diff = 1, new_ratio_diff;
		int	current_width = 0;
		int width, height, new_width;
		float aspect_ratio, desired_aspect_ratio;

		// Aspect ratio of the screen, long side over short side.
		desired_aspect_ratio = screenWidth > screenHeight ? (float) screenWidth / screenHeight : (float) screenHeight / screenWidth;

		for (int i = 0; i < supported_sizes.length; i++) {
			width = Math.max(supported_sizes[i].width, supported_sizes[i].height);
			height = Math.min(supported_sizes[i].width, supported_sizes[i].height);
			aspect_ratio = (float)(width) / height;

			new_ratio_diff = Math.abs(desired_aspect_ratio - aspect_ratio);

			// A candidate wins if its ratio gap beats the current one by more than 0.3, or is
			// within 0.1 of it and has more pixels. The first candidate always passes since the
			// gap starts at 1 and the area at 0.
			if ((new_ratio_diff + 0.3 < current_ratio_diff) ||
					(new_ratio_diff < (current_ratio_diff + 0.1) &&
							supported_sizes[i].width * supported_sizes[i].height > current_width)) {

				// Skip resolutions with a long side above 1920.
				if (width > 1920) {
					// Skipped sizes leave the current best untouched, so a later, smaller size can
					// still be chosen.
					continue;
				}

				/* Device-specific resolutions that are skipped: */
				if (Build.MODEL.equals("XT890") && width == 1024) {
					continue;
				}

				if (Build.MODEL.equals("HTC Desire") && width == 1280) {
					continue;
				}

				if (Build.MODEL.equals("M100") && height == 1088) {
					continue;
				}

				selected_index = i;
				current_ratio_diff = new_ratio_diff;
				// Stores the pixel area, not a width, and is compared against width*height of
				// later sizes.
				current_width = width* height;
			}
		}

		/* Did we find a fitting resolution? If not, just return first available resolution so we get something! */
		if (selected_index < 0) {
			// Falls back to index 0 when every size was skipped; callers must pass a non-empty
			// array.
			selected_index = 0;
		}

		return selected_index;
	}

}
