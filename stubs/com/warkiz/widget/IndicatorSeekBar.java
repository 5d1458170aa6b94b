// Replacement for the IndicatorSeekBar library, which no registry serves: a plain SeekBar whose
// getProgress() gives the value chosen.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
