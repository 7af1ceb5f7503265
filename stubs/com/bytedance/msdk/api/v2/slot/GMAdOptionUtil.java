// Stand-in for ByteDance GroMore's GMAdOptionUtil: per-network slot options (no effect offline).
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {
    public static class Option {
        public Option build() { return this; }
    }

    public static Option getGMAdSlotBaiduOption() {
        return new Option();
    }

    public static Option getGMAdSlotGDTOption() {
        return new Option();
    }
}
