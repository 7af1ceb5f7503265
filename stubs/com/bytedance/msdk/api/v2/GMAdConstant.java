// Stand-in for ByteDance GroMore's GMAdConstant.
package com.bytedance.msdk.api.v2;

public class GMAdConstant {
    public enum ADULT_STATE { AGE_ADULT }
}
