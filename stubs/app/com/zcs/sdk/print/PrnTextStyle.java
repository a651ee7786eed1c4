/* Stand-in for the POS terminal SDK's text styles of a printed line. */
package com.zcs.sdk.print;

public enum PrnTextStyle {
    NORMAL, BOLD, BOLD_ITALIC
}
