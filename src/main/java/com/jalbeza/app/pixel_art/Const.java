package com.jalbeza.app.pixel_art;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;

public interface Const {
    // Same file as helpers.Preferences writes on the Android side.
    Preferences prefs = Gdx.app.getPreferences("pixelcoloring-prefs");

    Color backgroudColor = new Color(0.95f, 0.96f, 0.98f, 1f);
    Color dialogBackgroundColor = new Color(0f, 0f, 0f, 0.6f);
    Color calendarBackgroundTopColor = new Color(0.42f, 0.47f, 0.78f, 1f);
    Color calendarBackgroundBottomColor = new Color(0.96f, 0.96f, 0.98f, 1f);

    // Calendar day circles, under white day numbers.
    Color lockedDaily = new Color(0.35f, 0.62f, 0.93f, 1f);
    Color lockedDiamond = new Color(0.62f, 0.42f, 0.85f, 1f);
    Color unlocked = new Color(0.36f, 0.72f, 0.45f, 1f);
    Color progress = new Color(1f, 0.7f, 0.15f, 1f);
}
