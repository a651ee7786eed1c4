/* Stand-in for the POS terminal SDK's fonts of a printed line. */
package com.zcs.sdk.print;

public enum PrnTextFont {
    DEFAULT, CUSTOM
}
