// Stand-in for the HUAWEI Ads SDK's DislikeAdListener.
package com.huawei.hms.ads.nativead;

public interface DislikeAdListener {
    void onAdDisliked();
}
