package cn.com.cyrezo.scSCDT.androidphone;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.com.cyrezo.scSCDT.androidphone";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String FLAVOR = "二手交易业_v1.1.00190402_beta";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.1";
}
