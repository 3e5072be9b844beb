package ads.reward;

/** Part of the rewarded-ads stand-in (RewardedAds): an ad is shown, or none is ready. */
public interface RewardedAdCallback {
    void onAdShown();

    void onAdNotReady();
}
