// Stand-in for Google Mobile Ads' reward: the callers read nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
