// Stand-in for the StartApp SDK: one native ad; none is ever given here.
package com.startapp.sdk.ads.nativead;

public class NativeAdDetails {
}
