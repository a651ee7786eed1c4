/*
 * Stand-in for the POS terminal's receipt printer (a device that can't be had here).
 * Keeps the lines appended since the last print; setPrintStart writes the receipt to standard
 * output and keeps it as the last receipt. The paper state can be set to run out, as on the
 * device, which then answers -1403 (out of paper) to a status query and to a print start.
 */
package com.zcs.sdk;

import com.zcs.sdk.print.PrnStrFormat;

public class Printer {
    public static final int PRINTER_STATUS_OK = 0;
    public static final int PRINTER_STATUS_PAPER_OUT = -1403;

    private final StringBuilder mPending = new StringBuilder();
    private String mLastReceipt;
    private boolean mPaperOut;

    public synchronized int getPrinterStatus() {
        return mPaperOut ? PRINTER_STATUS_PAPER_OUT : PRINTER_STATUS_OK;
    }

    public synchronized int setPrintAppendString(String text, PrnStrFormat format) {
        mPending.append(text).append('\n');
        return 0;
    }

    public synchronized int setPrintStart() {
        if (mPaperOut) {
            return PRINTER_STATUS_PAPER_OUT;
        }
        mLastReceipt = mPending.toString();
        mPending.setLength(0);
        System.out.println("---- receipt ----\n" + mLastReceipt + "-----------------");
        return 0;
    }

    /** The receipt of the last print start, or null when nothing was printed. */
    public synchronized String getLastReceipt() {
        return mLastReceipt;
    }

    /** Loads (false) or empties (true) the paper roll of the stand-in. */
    public synchronized void setPaperOut(boolean paperOut) {
        mPaperOut = paperOut;
    }
}
