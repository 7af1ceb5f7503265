// Stand-in for ByteDance GroMore's RewardItem (the reward of a rewarded ad).
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}
