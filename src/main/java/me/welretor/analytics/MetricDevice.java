/*
 * Captures device details once, at construction, to attach to metrics; isValid reports whether
 * every captured field is non-blank.
 */
package me.welretor.analytics;

import android.content.Context;
import android.os.Build;

import java.io.Serializable;

import me.welretor.StateManager;
import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * POGO class for MetricDevice data
 */
public class MetricDevice implements Serializable {
    String deviceId;
    String deviceType;
    String deviceOSVersion;
    String binaryVersion;
    String MMMInfo;

    protected MetricDevice(Context context) {
        deviceId = StateManager.getInstallId(context);
        // A constant, so this field never fails the isValid check.
        deviceType = "android";
        deviceOSVersion = Build.VERSION.RELEASE;
        binaryVersion = Utils.getAppVersion(context);
        String MMMDevice = Build.PRODUCT;
        String MMMName = Build.MODEL;
        String MMMMake = Build.MANUFACTURER;

        // Product, model and manufacturer joined by commas, e.g. "p,m,x". Because the commas are
        // always there, the string is never blank even when all three parts are empty.
        MMMInfo = MMMDevice + "," + MMMName + "," + MMMMake;

    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceOSVersion='" + deviceOSVersion + '\'' +
                ", binaryVersion='" + binaryVersion + '\'' +
                ", MMMInfo='" + MMMInfo + '\'' +
                '}';
    }


    /**
     * All five fields must be non-blank, so a missing install id or app version makes the device
     * invalid.
     */
    protected boolean isValid() {
        return StringUtils.isNotBlank(this.deviceId) && StringUtils.isNotBlank(this.deviceType)
                && StringUtils.isNotBlank(this.deviceOSVersion) && StringUtils.isNotBlank(this.binaryVersion)
                && StringUtils.isNotBlank(this.MMMInfo);

    }

}
