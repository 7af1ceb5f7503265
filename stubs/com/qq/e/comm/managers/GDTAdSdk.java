// Stand-in for Tencent GDT's GDTAdSdk: nothing to set up offline.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
