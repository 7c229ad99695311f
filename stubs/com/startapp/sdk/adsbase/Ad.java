// Stand-in for the StartApp SDK: there is no ad network here.
package com.startapp.sdk.adsbase;

public class Ad {
}
