/*
 * Callback pair reporting whether a reward-triggered action succeeded or failed.
 */
package com.jalbeza.app.pixel_art.listeners;

public interface AdRewardsInterface {
    void startActionSuccess();

    void startActionFailed();
}
