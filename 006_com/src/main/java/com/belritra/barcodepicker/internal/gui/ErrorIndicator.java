/*
 * Builds an error overlay in code: a semi-transparent black layer that fills the parent and holds
 * one centered, white, half-transparent text view, which also fills the layer. The constructor
 * keeps only the text view, so later calls change the shown message without rebuilding the views.
 * The message comes either from a ContextStatusException or from a plain string.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.recognition.ContextStatusException;

/**
 * Small class that generates the Error Indicator view programmatically.<br>
 * The view is scaled with the size of its containing view.
 * 
 */
public class ErrorIndicator extends FrameLayout {

	private final TextView errorTextView;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public ErrorIndicator(Context context) {
		super(context);
        final FrameLayout fullScreenLayer = new FrameLayout(context);
        final FrameLayout.LayoutParams fullScreenLayerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        fullScreenLayer.setLayoutParams(fullScreenLayerParams);
        // The alpha byte 0x77 makes the black layer partly transparent, so whatever lies
        // underneath stays visible but dimmed.
        fullScreenLayer.setBackgroundColor(0x77000000); // ARGB

		final TextView tmpText = new TextView(context);
		final ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tmpText.setGravity(Gravity.CENTER);
		tmpText.setLayoutParams(textParams);
		// setTextAlignment exists only from API 17; older devices center the text through gravity
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tmpText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}
		tmpText.setTextColor(0xFFFFFFFF);
		tmpText.setBackgroundColor(0x00000000);
		// The padding is given in dp and converted to pixels so it keeps the same physical size at
		// any screen density.
		final int padding = dpToPx(20);
		tmpText.setPadding(padding, padding, padding, padding);
		tmpText.setTextSize(25);
		// setAlpha exists from API 11; on older devices the text stays fully opaque.
		if (Build.VERSION.SDK_INT >= 11) {
			tmpText.setAlpha(.5f);
		}
		this.errorTextView = tmpText;
        fullScreenLayer.addView(errorTextView);
        this.addView(fullScreenLayer);
	}

	int dpToPx(int dp) {
		final float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 20 dp at density 2.625
		// gives 52.5 + 0.5 = 53 px.
		return (int)(dp * density + 0.5f);
	}

	public void setText(ContextStatusException exception) {
		// The shown text has the form "Error <code>: <localized message>".
		this.errorTextView.setText("Error " + exception.getErrorCode() + ": " +
                exception.getLocalizedMessage());
	}

    @SuppressWarnings("UnusedDeclaration")
	public void setText(String s) {
		this.errorTextView.setText(s);
	}

}
