/*
 * Callback that RewardedAdManager invokes when the user earns the reward.
 */
package com.prilaren.ad.reward;

public interface RewardedAdCallback {
    /**
     * 完成激励
     */
    void onRewarded();
}
