/*
 * TextView that applies the font from fonts/HandmadeTypewriter.ttf in the app's assets, with every
 * constructor going through the shared init method.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CommonTextView extends TextView {
    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // A new Typeface is created from the asset on each construction, so the font file has to
        // be present in the assets for any instance to be built.
        Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/HandmadeTypewriter.ttf");
        setTypeface(typeFace);
    }
}
