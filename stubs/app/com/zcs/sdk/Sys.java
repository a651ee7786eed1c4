/*
 * Stand-in for the POS terminal SDK's system device: answers as a powered, ready terminal.
 * Result codes follow the SDK's convention: 0 is success.
 */
package com.zcs.sdk;

public class Sys {
    private boolean mPoweredOn = true;
    private int mUartSpeed = 460800;
    private int mDeviceSpeed = 460800;

    public int getFirmwareVer(String[] version) {
        if (!mPoweredOn) {
            return -1001;
        }
        version[0] = "STAND-IN 1.0";
        return 0;
    }

    public int sysPowerOn() {
        mPoweredOn = true;
        return 0;
    }

    public int sysPowerOff() {
        mPoweredOn = false;
        return 0;
    }

    public void setUartSpeed(int speed) {
        mUartSpeed = speed;
    }

    public int getCurSpeed() {
        return mDeviceSpeed;
    }

    public int sdkInit() {
        return mPoweredOn ? 0 : -1001;
    }

    public int setDeviceBaudRate() {
        mDeviceSpeed = mUartSpeed;
        return 0;
    }
}
