// Stand-in for StickyLayout from the maker's own library, which is not fetched: a plain
// LinearLayout, since the app only holds it as a field type.
package com.jaltato.recyclerview.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StickyLayout extends LinearLayout {

    public StickyLayout(Context context) {
        super(context);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
