/*
 * Collects, in order and with duplicates kept, the code specifications a scan must recognize;
 * getRequiredCodes returns the list itself, not a copy.
 */
package com.zenberix.scanditsdk.requirements;

import java.util.ArrayList;

public class BelritraSDKScanRequirement {
	
	private ArrayList<BelritraSDKCodeSpecification> mCodes = new ArrayList<BelritraSDKCodeSpecification>();

	public void addRequiredCode(BelritraSDKCodeSpecification code) {
		mCodes.add(code);
	}
	
	public ArrayList<BelritraSDKCodeSpecification> getRequiredCodes() {
		return mCodes;
	}

}
