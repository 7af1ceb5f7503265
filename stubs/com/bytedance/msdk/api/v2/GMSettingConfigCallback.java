// Stand-in for ByteDance GroMore's GMSettingConfigCallback: told when the mediation config is ready.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
