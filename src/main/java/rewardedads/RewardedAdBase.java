package rewardedads;

/**
 * Abstract, so only a subclass can be passed as the callback to RewardedAdLoadTask.
 */
public abstract class RewardedAdBase extends c6.d_2 {
}
