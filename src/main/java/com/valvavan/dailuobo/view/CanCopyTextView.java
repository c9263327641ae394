/*
 * EditText whose getDefaultEditable returns false, so the view is not editable by default while it
 * keeps EditText's text handling and its three standard constructors.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CanCopyTextView extends EditText {
    public CanCopyTextView(Context context) {
        super(context);
    }

    public CanCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanCopyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

}
