/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package rewardedads;

public interface LoadCallback {
    void onLoaded();
}
