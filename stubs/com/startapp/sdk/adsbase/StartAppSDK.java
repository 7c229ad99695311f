// Stand-in for the StartApp SDK: there is no ad network here, so test ads change nothing.
package com.startapp.sdk.adsbase;

public class StartAppSDK {

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
