package com.zenberix.scanditsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * This class is responsible for processing incoming camera preview images and fetching the
 * results using the barcode reader.
 */
public class BelritraSDKRecognitionProcessor {


	/**
	 * Shared with the caller, so results written here are visible to whoever reads the scan state.
	 */
	private BelritraSDKScanState mScanState;

	private BelritraSDKBarcodeReader mBarcodeReader;


	private Context mContext;

	/**
	 * Initialize the RecognitionProcessor.
	 * 
	 * @param context
	 * 			The current context that gives access to the SDK globals
	 * @param mBarcodeReader
	 * 			The BarcodeReader instance used for the recognition
	 * @param state
	 * 			The shared scan state that is updated with the results
	 */
	public BelritraSDKRecognitionProcessor(Context context,
										   BelritraSDKBarcodeReader mBarcodeReader,
			BelritraSDKScanState state) {
		mContext = context;
		this.mBarcodeReader = mBarcodeReader;
		this.mScanState = state;
	}


	/**
	 * Performs the recognition and updates the shared ScanState object.
	 * 
	 * @param data - the image
	 * @param cameraPreviewW - image width
	 * @param cameraPreviewH - image height
	 * @param viewW - overlay width
	 * @param viewH - overlay height
	 * @param isFrontCamera
	 * 			whether the image comes from the front facing camera
	 */
	public void performRecognition(byte[] data,
			int cameraPreviewW, int cameraPreviewH, int viewW, int viewH, boolean isFrontCamera  ) {

		if (data == null) {
			Log.e("BelritraSDK", "The data returned by the camera is null.");
			return;
		}

		// At least one byte per pixel is required; for a 640x480 preview that is 307200 bytes.
		if (data.length < cameraPreviewW * cameraPreviewH) {
			Log.e("BelritraSDK", "The image information for camera preview images (" + data.length
									+ " bytes) is not consistent with the image dimensions ("
									+ cameraPreviewW + "x" + cameraPreviewH
									+ " = min." + (cameraPreviewW * cameraPreviewH)
									+ " bytes required). No recognition is performed.");
			return;
		}
		// The reader is checked for null here, but updateScanStateInformation calls it without a
		// check.
		if (mBarcodeReader != null) {
			mBarcodeReader.processImage(data, cameraPreviewH * cameraPreviewW, cameraPreviewW, cameraPreviewH);
		}
		// The overlay is always treated as landscape, so the longer side is the width; e.g. a
		// 480x800 view with a 640x480 preview gives scale 800/640 = 1.25 and 480/480 = 1.0.
		int guiOverlayW = Math.max(viewW, viewH);
		int guiOverlayH = Math.min(viewW, viewH);
		float scaleX = (float)guiOverlayW / (float)cameraPreviewW;
		float scaleY = (float)guiOverlayH / (float)cameraPreviewH;

		updateScanStateInformation(mContext, viewW, viewH, scaleX, scaleY, isFrontCamera);

	}

	private void updateScanStateInformation(Context context, int viewW, int viewH,
			float scaleX, float scaleY, boolean isFrontCamera) {
		// Counts every processed frame, so each counter*Changed field records the frame on which
		// that change happened.
		mScanState.counter++;
		mScanState.roughCodes.clear();
		// With a scan requirement set, the old codes are added back further below.
		ArrayList<BelritraSDKCode> oldCodes = new ArrayList<BelritraSDKCode>(mScanState.codes);
		mScanState.codes.clear();
		// With no results, codeDecoded flips to false and the frame number is stored; without a
		// rough location there is nothing more to update.
		if (mBarcodeReader.fetchResults().length <= 0) {
			if (mScanState.codeDecoded == true) {
				mScanState.codeDecoded = false;
				mScanState.counterCodeDecodedChanged = mScanState.counter;
			}

			if (mBarcodeReader.getCodeCenter() == null) {
				return;
			}
		}
		boolean newBarcodeFound = false;
		for (byte[] fetchedBytes : mBarcodeReader.fetchResults()) {
			if (fetchedBytes == null || 0 >= fetchedBytes.length) {
				continue;
			}
			// Each result has the form "<data>:symbology:<name>", e.g. "123:symbology:ean13" gives
			// data "123" and symbology "ean13".
			String fetchedResult = new String(fetchedBytes);
			String[] barcodeStr = getCodeAndSymbology(fetchedResult);
			boolean wasBarcodeFoundPreviously = false;
			for (BelritraSDKCode code : oldCodes) {
				if (code.getData().equals(barcodeStr[0]) && code.getSymbology().equals(barcodeStr[1])) {
					wasBarcodeFoundPreviously = true;
				}
			}
			// A code counts as new if it was not present in the previous frame, and only new codes
			// restart the decoded timestamp.
			if (!wasBarcodeFoundPreviously) {
				newBarcodeFound = true;
			}

			boolean barcodeIsDuplicate = false;
			for (BelritraSDKCode code : mScanState.codes) {
				if (code.getData().equals(barcodeStr[0]) && code.getSymbology().equals(barcodeStr[1])) {
					barcodeIsDuplicate = true;
				}
			}
			// The same code decoded twice in one frame is stored only once.
			if (!barcodeIsDuplicate) {
				BelritraSDKCode code = new BelritraSDKCode(barcodeStr[1], barcodeStr[0]);
				mScanState.codes.add(code);
			}
		}
		// With a requirement active, codes from earlier frames that were not seen again are kept,
		// so the list grows until every required code is collected.
		if (BelritraSDKGlobals.getInstance(context).getScanRequirement() != null) {
			for (BelritraSDKCode code : oldCodes) {
				boolean barcodeExists = false;
				for (BelritraSDKCode newCode : mScanState.codes) {
					if (code.getData().equals(newCode.getData()) && code.getSymbology().equals(newCode.getSymbology())) {
						barcodeExists = true;
					}
				}
				if (!barcodeExists) {
					mScanState.codes.add(code);
				}
			}
		}
		if (newBarcodeFound == true) {
			mScanState.counterCodeDecodedChanged = mScanState.counter;
			mScanState.codeDecoded = true;
		}
		mScanState.stayAtDefaultLocation = mBarcodeReader.shouldIndicatorStayAtDefaultLocation();
		if (mBarcodeReader.getCodeCenter() != null) {
			int[] center = mBarcodeReader.getCodeCenter();
			int[] locationSize = mBarcodeReader.getCodeSize();
			BelritraSDKRoughCode code = new BelritraSDKRoughCode(context, center, mBarcodeReader.getCodeAngle(), viewW, viewH, scaleX, scaleY, isFrontCamera);
			// Both sides use the larger scale factor, so the rough box keeps its aspect ratio
			// instead of following the preview-to-view distortion.
			code.setLongSide((int)(Math.max(locationSize[0], locationSize[1]) * Math.max(scaleX, scaleY)));
			code.setShortSide((int)(Math.min(locationSize[0], locationSize[1]) * Math.max(scaleX, scaleY)));
			code.setLikelihood(mBarcodeReader.getCodeConfidence());
			mScanState.roughCodes.add(code);
		}

	}
	
	/**
	 * Returns null for empty input or when the ":symbology:" marker is missing; 11 is the length
	 * of that marker.
	 */
	private String[] getCodeAndSymbology(String concatString) {
        if (concatString==null || concatString.trim().length()==0) return null;
        String[] result = new String[2];
        int i = concatString.indexOf(":symbology:");
        if (i < 0) return null;
        result[0] = concatString.substring(0,i).trim();
        result[1] = concatString.substring(i+11).trim();
        return result;
    }
}
