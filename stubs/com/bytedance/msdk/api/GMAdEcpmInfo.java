// Stand-in for ByteDance GroMore's GMAdEcpmInfo: the price info of a slot (no bidding here).
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String ritId;

    public GMAdEcpmInfo(String ritId) {
        this.ritId = ritId;
    }

    /**
     * Fixed values except getAdNetworkRitId; GroMore reports the values of the network that served
     * the ad.
     */
    public int getAdNetworkPlatformId() { return 0; }
    public int getReqBiddingType() { return 0; }
    public String getAdNetworkRitId() { return ritId; }
    public String getPreEcpm() { return "0"; }
    public String getLevelTag() { return ""; }
    public String getErrorMsg() { return ""; }
    public String getRequestId() { return ""; }
    public String getAdNetworkPlatformName() { return "plain"; }
    public String getCustomAdNetworkPlatformName() { return ""; }
    public String getAdnName() { return "plain"; }
}
