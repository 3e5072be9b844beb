package ads.reward;

import androidx.fragment.app.FragmentActivity;

/**
 * Stands in for the maker's rewarded-video ads. No ad is ever loaded: an ad asked for is never
 * ready, so no reward is ever given.
 */
public class RewardedAds {
    public static void setRewardListener(FragmentActivity activity, RewardListener listener) {
    }

    public static void showRewardedAd(FragmentActivity activity, RewardedAdCallback callback) {
        callback.onAdNotReady();
    }
}
