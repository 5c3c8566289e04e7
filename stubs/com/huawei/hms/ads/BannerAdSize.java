// Stand-in for the HUAWEI Ads SDK's BannerAdSize.
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize(360, 57);

    private final int height;

    /**
     * Only the height is kept; the HUAWEI SDK's BannerAdSize also reports the width.
     */
    public BannerAdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
