/*
 * Holds the viewfinder's size for portrait and landscape, its centre, and its normal and
 * recognized colours, and picks which size applies for a given orientation and mode. Defaults are
 * 0.7 by 0.3 for portrait, 0.5 by 0.4 for landscape, a centre of 0.5, 0.5, and white as the normal
 * colour.
 */
package com.zenberix.scanditsdk.internal.gui;

import android.graphics.Color;
import android.graphics.PointF;

public class ViewFinderUserSettings {

    private PointF  mViewFinderSize = new PointF(0.7f, 0.3f);
    private PointF  mViewFinderLandscapeSize = new PointF(0.5f, 0.4f);
    private PointF  mViewFinderCenter = new PointF(0.5f, 0.5f);
    private int     mViewFinderColor = Color.rgb(255, 255, 255);
    private int     mViewFinderRecognizedColor = Color.rgb(57, 192, 204);


    public ViewFinderUserSettings() {
    }

    /**
     * Legacy mode returns a new point with the portrait size's x and y swapped. Otherwise 90 or
     * 270 selects the portrait size and any other value selects the landscape one, returned as the
     * stored object, so a caller that changes it changes these settings.
     */
    public PointF getViewFinderSize(int int_orientation, boolean mIsLegacy) {
        if (mIsLegacy)
            return new PointF(mViewFinderSize.y, mViewFinderSize.x);
        else if(int_orientation == 90 || int_orientation == 270)
            return mViewFinderSize;
        else
            return mViewFinderLandscapeSize;
    }

    public void setViewFinderSize(PointF vfs, PointF vfls) {
        mViewFinderSize = vfs;
        mViewFinderLandscapeSize = vfls;
	}
    
	public PointF getViewFinderCenter() {
		return mViewFinderCenter;
	}
	
    public void setViewFinderCenter(PointF vfc) {
        mViewFinderCenter = vfc;
	}
     
    /**
     * true gives the recognized colour and false the normal one.
     */
    public int getViewFinderColor(boolean mViewFinderDecoded) { 
    	return (mViewFinderDecoded)?mViewFinderRecognizedColor : mViewFinderColor; 
	}

    /**
     * Each component is scaled by 255 and truncated, so 0.5 becomes 127.
     */
    public void setViewFinderColor(float red, float green, float blue) {
        mViewFinderColor = Color.rgb((int) (255 * red), (int) (255 * green), (int) (255 * blue));
    }
    
    public void setViewFinderDecodedColor(float red, float green, float blue) {
        mViewFinderRecognizedColor = Color.rgb((int) (255 * red), (int) (255 * green), (int) (255 * blue));
    }
	
}
