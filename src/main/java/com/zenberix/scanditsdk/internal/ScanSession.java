package com.zenberix.scanditsdk.internal;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps codes across frames with time based expiry and duplicate filtering; mNewCodes holds only
 * the results of the latest frame.
 */
public class ScanSession implements BelritraSDKScanSession{
	
	private ArrayList<Code> mAllCodes;
	private ArrayList<Code> mNewCodes;
	//if set to -1 stored codes never expire. otherwise only codes that 
	//are found in the these last [] milliseconds are kept
	private int mCodeCachingDuration = 0;
	//duplicate filter: the same barcode cannot be read again 
	//within filter milliseconds; -1 means never again
	private int mDuplicateFilter = 0;
	
	private int mPreviewWidth;
	private int mPreviewHeight;
	
	private boolean mHasNewlyLocalizedCodes = false;
	
	private boolean mUserRequestsStop = false;
	private boolean mUserRequestsPause = false;
	
	private float mLastFrameTime = 0;
	
	public ScanSession(int codeCachingDuration) {
		mAllCodes = new ArrayList<Code>();
		mNewCodes = new ArrayList<Code>();
		
		mCodeCachingDuration = codeCachingDuration;
		
		this.reset();
	}
	
	/**
	 * Clears the cached codes and any pending stop or pause request; the caching and filter
	 * settings stay as they are.
	 */
	void reset() {
		this.clear();
		mUserRequestsStop = false;
		mUserRequestsPause = false;
		mLastFrameTime = 0;
	}
	
	public void setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
	}
	
	public int getPreviewWidth() {
		return mPreviewWidth;
	}
	
	public int getPreviewHeight() {
		return mPreviewHeight;
	}
	
	/**
	 * Updates this session with the codes found in a new frame.
	 * 
	 * @param newCodes the codes of the new frame
	 */
	public void update(List<Code> newCodes) {
		
		// One timestamp is used for the whole frame, so expiry and the duplicate checks agree with
		// each other.
		long currentTime = System.currentTimeMillis();
		//drop cached codes that are older than the caching duration
		if (mCodeCachingDuration != -1) {
			// For example, with a caching duration of 5000 and a time of 100000, codes stamped
			// before 95000 are dropped. A duration of 0 drops every code that is older than now.
			removeCodesOlderThan(currentTime - mCodeCachingDuration);
		}
		
		mNewCodes.clear();
		mHasNewlyLocalizedCodes = false;
		for (Code code : newCodes) {	
			boolean isDecoded = code.isDecoded();
			// Only decoded or nearly recognized codes count; low confidence locations alone do not
			// set this flag.
			mHasNewlyLocalizedCodes |= (isDecoded || code.isNearlyRecognized());
			
			//if the code was only localized OR
			//if the code was completely decoded and is not filtered as duplicate
			if (!isDecoded || (isDecoded && this.addUniqueCode(code, currentTime))) {
				mNewCodes.add(code);
			}
		}
	}
	
	/**
	 * Keeps codes whose timestamp is greater than or equal to the cutoff; a new list is built
	 * instead of removing while iterating.
	 */
	private void removeCodesOlderThan(long age) {
		ArrayList<Code> buffer = new ArrayList<Code>();
		for (Code code : mAllCodes) {
			if (code.getTimeStamp() >= age) {
				buffer.add(code);
			}
		}
		mAllCodes = buffer;
	}

	/**
	 * Adds the code to the cached codes unless it is filtered as a duplicate.
	 * 
	 * @param code the decoded code
	 * @param currentTime the current time in milliseconds
	 * @return true if the code was added
	 */
	private boolean addUniqueCode(Code code, long currentTime) {

		for (Code aCode : mAllCodes) {
			
			if (code.symbologyAndDataMatches(aCode)) {
				if (mDuplicateFilter == -1) {
					//duplicates are never added again
					return false;
				}
				
				// For example, with a filter of 2000, a match stamped at 9000 blocks a repeat at
				// 10500, but a repeat at 11000 is accepted. With a filter of 0, only matches
				// stamped later than now are blocked.
				if (currentTime - mDuplicateFilter < aCode.getTimeStamp()) {
					//within filter timeout, do not add code
					return false;
				}
			}
		}
		// An accepted duplicate is appended beside the older entry; it does not replace it.
		mAllCodes.add(code);
		return true;
	}

	
	/**
	 * Returns the live internal list, which is cleared on the next update.
	 */
	public ArrayList<Code> getNewCodes() {
		return mNewCodes;
	}
	
	public Code getBestNewCode() {
		int bestIndex = -1;
		int bestScore = 0;
		int index = 0;
		for (Code code : mNewCodes) {
			int currentScore = code.getScore();
			// The comparison is strict, so on a tie the earliest code wins, and codes that score 0
			// are never returned; null when none score above 0.
			if (currentScore > bestScore) {
				bestIndex = index;
				bestScore = currentScore;
			}
			index++;
		}
		return bestIndex >= 0 ? mNewCodes.get(bestIndex) : null;
	}
	
	/**
	 * Returns a new list of the decoded barcodes of the last processed preview frame.
	 * 
	 * @return a list of {@link BelritraSDKCode}
	 */
	public List<BelritraSDKCode> getNewlyDecodedCodes() {
		List<BelritraSDKCode> bcArray = new ArrayList<BelritraSDKCode>();
		for (Code code : mNewCodes) {
			if (code.isDecoded()) {
				bcArray.add(code);
			}
		}
		return bcArray;
	}

	/**
	 * Returns a copy of the list of all cached barcodes.
	 * 
	 * @return a list of {@link BelritraSDKCode}
	 */
	public List<BelritraSDKCode> getAllCodes() {
		return new ArrayList<BelritraSDKCode>(mAllCodes);
	}

	/**
	 * Requests that scanning be stopped.
	 * 
	 */
	public void stopScanning() {
		mUserRequestsStop = true;
	}

	/**
	 * Requests that scanning be paused.
	 */
	public void pauseScanning() {
		mUserRequestsPause = true;
	}
	
	public boolean hasUserRequestedStop() {
		return mUserRequestsStop;
	}
	
	public boolean hasUserRequestedPause() {
		return mUserRequestsPause;
	}
	
	/**
	 * Must be called before the next frame, or a stop or pause request made earlier is acted on
	 * again.
	 */
	public void resetUserRequests(){
		mUserRequestsPause = false;
		mUserRequestsStop = false;
	}

	/**
	 * @return true if new instances of {@link BelritraSDKCode} were decoded in the current frame
	 */
	public boolean hasNewlyDecodedCodes() {
		for (Code code : mNewCodes) {
			if (code.isDecoded()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the codes that are stored in this instance of a BelritraSDKScanSession, thus removing them.
	 */
	public void clear() {
		mAllCodes.clear();
		mNewCodes.clear();
	}

	/**
	 * 
	 * @return true if something was recognized
	 */
	public boolean hasNewlyLocalizedCodes() {
		return mHasNewlyLocalizedCodes;
	}
	/**
	 * 
	 * @return the time to process the last frame
	 */
	public float getLastFrameTime() {
		return mLastFrameTime;
	}

	public void setCodeCachingDuration(int duration) {
		mCodeCachingDuration = duration;
	}
	public void setCodeDuplicateFilter(int duration) {
		mDuplicateFilter = duration;
	}
	
	public void setLastFrameTime(float time) {
		mLastFrameTime = time;
	}

}
