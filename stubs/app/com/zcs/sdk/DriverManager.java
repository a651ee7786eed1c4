/*
 * Stand-in for the POS terminal SDK's DriverManager (a device that can't be had here).
 * Hands out the one system device and the one printer of this stand-in terminal.
 */
package com.zcs.sdk;

public class DriverManager {
    private static final DriverManager INSTANCE = new DriverManager();
    private final Sys mSys = new Sys();
    private final Printer mPrinter = new Printer();

    public static DriverManager getInstance() {
        return INSTANCE;
    }

    public Sys getBaseSysDevice() {
        return mSys;
    }

    public Printer getPrinter() {
        return mPrinter;
    }
}
