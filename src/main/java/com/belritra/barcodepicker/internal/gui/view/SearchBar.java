/*
 * An EditText held to a single line, whose clear method empties its text.
 */
package com.belritra.barcodepicker.internal.gui.view;

import android.content.Context;
import android.widget.EditText;

/**
 * A one-line text field at the top of the overlay for entering a code by hand.
 */
public class SearchBar extends EditText {

    public SearchBar(Context context) {
        super(context);
        // Set at construction; nothing in this class changes it later.
        setSingleLine(true);
    }

    public void clear() {
        setText("");
    }
}
