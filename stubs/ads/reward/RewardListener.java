package ads.reward;

/** Part of the rewarded-ads stand-in (RewardedAds): hears whether an ad was watched to its end. */
public interface RewardListener {
    void onRewardResult(boolean watched);
}
