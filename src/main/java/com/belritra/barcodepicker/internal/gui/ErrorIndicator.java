/*
 * Builds a full-size view that covers its parent with a tinted backdrop holding one centered text
 * view, which shows either an error code with its localized message or any status string passed
 * in. All children are created in the constructor, and the two setText overloads only change the
 * text afterwards.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.base.system.SbSystemUtils;
import com.belritra.recognition.ContextStatusException;

public class ErrorIndicator extends FrameLayout {

    private final TextView errorTextView;

    /**
     * The annotation only covers the setTextAlignment call, which runs just when the runtime check
     * below confirms the platform supports it.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ErrorIndicator(Context context) {
        super(context);

        FrameLayout tmpLayout = new FrameLayout(context);
        FrameLayout.LayoutParams tmpLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        tmpLayout.setLayoutParams(tmpLayoutLayoutParams);
        tmpLayout.setBackgroundColor(0x77000000);

        TextView tmpText = new TextView(context);
        ViewGroup.LayoutParams tmpTextLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tmpText.setGravity(Gravity.CENTER);
        tmpText.setLayoutParams(tmpTextLayoutParams);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tmpText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        tmpText.setTextColor(0xffffffff);
        tmpText.setBackgroundColor(0x00);
        // The padding is given in dp and converted to pixels, so it keeps the same physical size
        // across screen densities.
        int pad = SbSystemUtils.pxFromDp(context, 20);
        tmpText.setPadding(pad, pad, pad, pad);
        tmpText.setTextSize(25.0f);
        // setAlpha exists only from API level 11, so on older devices the text stays fully opaque.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            tmpText.setAlpha(0.5f);
        }

        errorTextView = tmpText;

        tmpLayout.addView(errorTextView);

        addView(tmpLayout);
    }

    public void setText(ContextStatusException e) {
        // For an exception with error code 5 and message "x", the view shows "Error 5: x".
        errorTextView.setText("Error " + e.getErrorCode() + ": " + e.getLocalizedMessage());
    }

    public void setText(String state) {
        errorTextView.setText(state);
    }

}
