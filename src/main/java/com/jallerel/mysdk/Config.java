package com.jallerel.mysdk;

/**
 * The maker's ad ids and the defaults of the switches that SDK keeps in its preferences (the
 * maker's server would set them; it is not part of this build).
 */
public class Config {
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public static final String GDT_INTER_ID = "YOUR_GDT_INTER_ID";
    public static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";
    public static final String CSJ_SPLASH_ID = "YOUR_CSJ_SPLASH_ID";
    public static final String CSJ_INTER_ID = "YOUR_CSJ_INTER_ID";
    public static final String GROW_SPLASH_ID = "YOUR_GROW_SPLASH_ID";
    public static final String GROW_INTER_ID = "YOUR_GROW_INTER_ID";
    public static final String HW_SPLASH_ID = "YOUR_HW_SPLASH_ID";
    public static final String HW_INTER_ID = "YOUR_HW_INTER_ID";

    /**
     * Default channel; "huawei" or "honor" sends every ad to HwSdk, whatever the other switches
     * say.
     */
    public static final String CHANNEL = "official";
    public static final boolean AD_OPEN = true;
    public static final boolean SPLASH_OPEN = true;
    public static final boolean REWARD_AD_OPEN = true;
    /**
     * Network when the channel does not pick HwSdk: true uses GDTSdk, false uses GrowSdk.
     */
    public static final boolean USE_GDT = true;
    public static final boolean USE_HW = false;
    /**
     * Picks which id GrowSdk receives: the GroMore id when true, the CSJ id when false.
     */
    public static final boolean USE_GROW = true;
    /**
     * Default of the personalized-ads switch; SDK passes true to GlobalSetting as 0.
     */
    public static final boolean PERSONAL = true;
    /** Ad clicks per day that are let through; later ones are reported as blocked. */
    public static final int MAX_CLICKS = 5;
}
