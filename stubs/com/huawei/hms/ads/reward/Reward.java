// Stand-in for the HUAWEI Ads SDK's Reward: what a watched reward video pays out.
package com.huawei.hms.ads.reward;

public class Reward {
}
