/*
 * Keeps one shared manager that switches the game's current screen and stores navigation state
 * that screens read and write between switches, such as the tab, category, month, search word,
 * list scroll and reward values. initialize must run first, because show does nothing while the
 * game is null. show builds the next screen through the Screen enum factory and then disposes the
 * old one. dispose() releases the screens held in the map and drops the singleton, so the next
 * getInstance starts with default state.
 */
package com.jalbeza.app.pixel_art.screen;

import java.util.Iterator;

import com.badlogic.gdx.utils.IntMap;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.GameEventListener;
import com.jalbeza.app.pixel_art.actors.CalendarDayActor;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.ScreenLocation;

public final class ScreenManager {
    /**
     * Keyed by Screen ordinal, so reordering the enum's constants changes the id each kind uses.
     */
    private IntMap<com.badlogic.gdx.Screen> screens;
    private String type;
    private String category;
    private String monthName;
    private String searchWord;
    private String notificationPicture;
    private CalendarDayActor giftPicture = null;
    private int currentBottomTab;
    private int currentCategory;
    private int diamonds;
    private int reward;
    private int currentMonthId;
    private int currentRealMonthId;
    private boolean isChain;
    private String continuePaintName;
    private float listPosition;
    private float listSize;

    private String paintingsData;

    private GameEventListener gameEventListener;

    // shared across instances so it survives dispose() resetting the singleton
    private static Game game;
    private ScreenLocation screenLocation;

    private static ScreenManager instance;

    /**
     * continuePaintName, paintingsData and screenLocation get no default here and stay null until
     * set, while the other strings start empty.
     */
    private ScreenManager() {

        giftPicture=null;
        notificationPicture="";

        type="";
        category="";
        monthName="";
        searchWord="";
        currentBottomTab=0;
        currentCategory = 0;
        diamonds = 0;
        reward = 0;
        currentMonthId = -1;
        currentRealMonthId = -1;
        isChain = false;
        listPosition = 0f;
        listSize = 1f;


        screens = new IntMap<com.badlogic.gdx.Screen>();
    }

    /**
     * Creates the manager on the first call and returns that same object until dispose() clears
     * it.
     */
    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }

        return instance;
    }

    /**
     * Removes and disposes only the screen stored under this kind's ordinal. If that kind is
     * absent the call does nothing, so calling it twice is harmless.
     */
    public void dispose(Screen screenType) {
        int id = screenType.ordinal();
        if (!screens.containsKey(id)) {
            return;
        }

        com.badlogic.gdx.Screen screen = screens.remove(id);
        screen.dispose();
    }

    public String getCategory() {
        return category;
    }

    public String getContinuePaintName() {
        return continuePaintName;
    }

    public int getCurrentBottomTab() {
        return currentBottomTab;
    }

    public int getCurrentCategory() {
        return currentCategory;
    }

    public int getCurrentMonthId() {
        return currentMonthId;
    }

    public int getCurrentRealMonthId() {
        return currentRealMonthId;
    }

    /**
     * Reads through the static game, so calling it before initialize throws NullPointerException.
     */
    public com.badlogic.gdx.Screen getCurrentScreen() {
        return game.getScreen();
    }

    public int getDiamonds() { return diamonds; }

    public Game getGame() {
        return game;
    }

    public GameEventListener getGameEventListener() {
        return gameEventListener;
    }

    public CalendarDayActor getGiftPicture() {
        return giftPicture;
    }

    public float getListPosition() {
        return listPosition;
    }

    public float getListSize() {
        return listSize;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getNotificationPicture() {
        return notificationPicture;
    }

    public String getPaintingsData() {
        return paintingsData;
    }

    public int getReward() {
        return reward;
    }

    /**
     * Delegates to the enum factory, which builds a new screen on every call; the result is not
     * stored in the map.
     */
    public com.badlogic.gdx.Screen getScreen(Screen screenType, Object... varArgs) {
        return screenType.getScreenInstance(varArgs);
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getType() {
        return type;
    }

    /**
     * The game is stored statically but the listener per instance. After dispose(), a new manager
     * keeps the game but returns null from getGameEventListener until initialize runs again.
     */
    public void initialize(Game game, GameEventListener gameEventListener) {
        ScreenManager.game = game;
        this.gameEventListener = gameEventListener;
    }

    public boolean isChain() {
        return isChain;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChain(boolean chain) {
        isChain = chain;
    }

    public void setContinuePaintName(String paintName) {
        this.continuePaintName = paintName;
    }

    public void setCurrentBottomTab(int tab) {
        this.currentBottomTab = tab;
    }

    public void setCurrentCategory(int category) {
        this.currentCategory = category;
    }

    public void setCurrentMonthId(int monthId) {
        this.currentMonthId = monthId;
    }

    public void setCurrentRealMonthId(int realMonthId) {
        this.currentRealMonthId = realMonthId;
    }

    public void setDiamonds(int diamonds) { this.diamonds = diamonds; }

    public void setGiftPicture(CalendarDayActor giftPicture) {
        this.giftPicture = giftPicture;
    }

    public void setListPosition(float position) {
        this.listPosition = position;
    }

    public void setListSize(float size) {
        this.listSize = size;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setNotificationPicture(String notificationPicture) {
        this.notificationPicture = notificationPicture;
    }

    public void setPaintingsData(String paintingsData) {
        this.paintingsData = paintingsData;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setScreenLocation(ScreenLocation location) {
        screenLocation = location;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The current screen is captured before setScreen replaces it and is disposed only afterwards,
     * so it is never released while still current. Assets.unloadScreen runs first, with the
     * location last passed to setScreenLocation.
     */
    public void show(Screen screenType, Object... varArgs) {
        if(game == null) return;

        com.badlogic.gdx.Screen cur = game.getScreen();
        Assets.unloadScreen(screenLocation);

        com.badlogic.gdx.Screen next = getScreen(screenType, varArgs);
        game.setScreen(next);

        // On the first switch there is no previous screen, so nothing is disposed. System.gc only
        // asks the JVM to collect.
        if(cur != null)
        {
            cur.dispose();
            System.gc();
        }
    }

    /**
     * Only screens held in the map are disposed. The screen the game currently shows is left alone
     * unless it is also in the map.
     */
    public void dispose() {
        Iterator<com.badlogic.gdx.Screen> iterator = screens.values().iterator();
        while (iterator.hasNext()) {
            com.badlogic.gdx.Screen screen = iterator.next();
            screen.dispose();
        }

        screens.clear();
        instance = null;
    }

}
