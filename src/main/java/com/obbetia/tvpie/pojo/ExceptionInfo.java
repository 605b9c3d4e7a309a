package com.obbetia.tvpie.pojo;

import java.util.Properties;

/**
 * A crash report: the device, the app version and the stack trace that CrashHandler stored in its
 * properties file. Uploaded as JSON.
 */
public class ExceptionInfo {
    public String product;
    public String cpuAbi;
    public String tags;
    public String versionCodesBase;
    public String model;
    public String sdkInt;
    public String versionRelease;
    public String device;
    public String display;
    public String brand;
    public String board;
    public String fingerprint;
    public String id;
    public String manufacturer;
    public String user;
    public String appVersion;
    public String appVersionName;
    public String exception;

    /**
     * Takes the values under the keys CrashHandler writes; a missing key leaves its field null.
     */
    public void fillInProps(Properties props) {
        product = props.getProperty("PRODUCT");
        cpuAbi = props.getProperty("CPU_ABI");
        tags = props.getProperty("TAGS");
        versionCodesBase = props.getProperty("VERSION_CODES.BASE");
        model = props.getProperty("MODEL");
        sdkInt = props.getProperty("SDK_INT");
        versionRelease = props.getProperty("VERSION.RELEASE");
        device = props.getProperty("DEVICE");
        display = props.getProperty("DISPLAY");
        brand = props.getProperty("BRAND");
        board = props.getProperty("BOARD");
        fingerprint = props.getProperty("FINGERPRINT");
        id = props.getProperty("ID");
        manufacturer = props.getProperty("MANUFACTURER");
        user = props.getProperty("USER");
        appVersion = props.getProperty("APP_VERSION");
        appVersionName = props.getProperty("APP_VERSION_NAME");
        exception = props.getProperty("EXCEPTION");
    }
}
