// Stand-in for the QQ SDK's Tencent: nothing is signed in, so the consent flag changes nothing.
package com.tencent.tauth;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted) {
    }
}
