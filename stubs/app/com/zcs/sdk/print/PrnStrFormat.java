/*
 * Stand-in for the POS terminal SDK's text format of a printed line. The stand-in printer keeps
 * plain text, so the format is only held.
 */
package com.zcs.sdk.print;

import android.text.Layout;

public class PrnStrFormat {
    private int mTextSize;
    private Layout.Alignment mAlignment;
    private PrnTextStyle mStyle;
    private PrnTextFont mFont;
    private String mPath;
    private float mLetterSpacing;

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setAli(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public void setStyle(PrnTextStyle style) {
        mStyle = style;
    }

    public void setFont(PrnTextFont font) {
        mFont = font;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
    }
}
