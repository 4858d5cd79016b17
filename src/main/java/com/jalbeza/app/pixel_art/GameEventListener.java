/*
 * Lists what the game asks of its host: progress dialogs and toasts, interstitial and rewarded
 * ads, file downloads, analytics logging, gallery saving and share links. AndroidLauncher
 * implements it and passes itself to Game, which hands it to ScreenManager. Ad and download
 * outcomes come back through the listener objects, which AndroidLauncher calls on the render
 * thread, not through return values.
 */
package com.jalbeza.app.pixel_art;

import com.jalbeza.app.pixel_art.listeners.AdRewardsInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadListener;

public interface GameEventListener {
    void showProgressBar(boolean show, String text);

    void showToastText(String text);

    void showIterstitialWithAction(boolean showAd, ClickInterface clickInterface);

    void checkAdRewards(AdRewardsInterface adRewardsInterface);

    void showAdRewardWithAction(AdRewardsInterface adRewardsInterface);

    void downloadFile(String url, DownloadListener downloadListener);

    void saveDownloadedFile(byte[] data, String url, DownloadListener downloadListener);

    boolean isTester();

    String getDeviceLocale();

    void setCurrentScreenName(String screenName);

    void sendErrorEvent(Exception e);

    void sendSearchEvent(String stage);

    void logProgressStarted(String mapName, int progress);

    void logProgressFinished(String mapName, float time);

    void logContinueScreenEvent(String action);

    void finishScreen(String path);

    boolean checkPictureUrl(String mapName);

    void createDynamicLink(String mapName, String imagePath);
}
