/*
 * Lays out TabWidget tabs in a vertical column, where each tab added through addView(View) gets
 * full width and an equal share of the height.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class VerticalTabWigdet extends TabWidget {
    
    public VerticalTabWigdet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(TabWidget.VERTICAL);
    }
    
    @Override
    public void addView(View child) {
        // Height 0 with weight 1 splits the free height equally, e.g. three tabs in 600 px get
        // about 200 px each.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);        
        layoutParams.setMargins(0, 0, 0, 0);
        child.setLayoutParams(layoutParams);
        super.addView(child);
    }
}
