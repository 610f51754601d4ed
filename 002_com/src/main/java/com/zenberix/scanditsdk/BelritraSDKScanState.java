/*
 * Mutable per-frame scan results shared by reference; the recognition processor increments counter
 * on each frame and stamps counterCodeDecodedChanged when codeDecoded flips.
 */
package com.zenberix.scanditsdk;

import java.util.ArrayList;

public class BelritraSDKScanState {
	public boolean codeDecoded; // whether a code is currently decoded
	public boolean stayAtDefaultLocation;
	public ArrayList<BelritraSDKCode> codes;
	public ArrayList<BelritraSDKRoughCode> roughCodes;
	public int counterCodeDecodedChanged;
	public int counter;
	public int counterLastDecoded;
	public long lastDecodedTime;
	public BelritraSDKCode lastCode;
	
	public BelritraSDKScanState() {
		reset();
	}
	
	public void reset() {
		codeDecoded = false;
		// Creates new lists instead of clearing the old ones, so code holding the old lists keeps
		// their contents.
		roughCodes = new ArrayList<BelritraSDKRoughCode>();
		codes = new ArrayList<BelritraSDKCode>();
		counterCodeDecodedChanged = 0;
		counter = 0;
		counterLastDecoded = 0;
		lastDecodedTime = 0;
		lastCode = null;
		stayAtDefaultLocation = false;
	}

	public boolean isCodeEqualToLastCode() {

		if(codes.size() > 0 && lastCode != null){
			BelritraSDKCode code = null;
			code = codes.get(0);
			// Compares only the data of the first code, not its symbology, so equal text in a
			// different symbology still counts as equal.
			if(code.getData().equals(lastCode.getData())){
				return true;
			}
			return false;
		}
		return false;
	}


}
