/*
 * Draws a hint button whose remaining count is kept in prefs under "hints", with 3 when absent.
 * Subscribers, read once from "is-sub-active", see no counter and spend nothing. Each touch-up
 * runs the callback and may vibrate; showHint, subCount and addCount let callers check, spend and
 * refill hints.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class HintActor extends Actor implements Const {

    private BitmapFont font;
    private GlyphLayout glyphLayout;
    private int count;
    private boolean isSub;
    private Texture icon;
    private Texture point;
    private Texture pointRed;

    public HintActor(float x, float y, ClickInterface actionInterface) {
        // Fixed 96 × 64 hit area, whatever the icon's size.
        setBounds(x, y, 96f, 64f);
        init(actionInterface);
    }

    private void init(ClickInterface actionInterface) {
        font = Assets.arialRoundedWhite27;
        isSub = prefs.getBoolean("is-sub-active", false);
        count = prefs.getInteger("hints", 3);
        // Measured once from the starting count; draw uses only its width as the centring width,
        // so it is not rebuilt when the count changes.
        glyphLayout = new GlyphLayout(font, String.valueOf(count));
        icon = Assets.getTexture("new_ui/binocular.png");
        point = Assets.getTexture("new_ui/hint_round.png");
        pointRed = Assets.getTexture("new_ui/hint_red.png");

        addListener(new ActorGestureListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Fires on every release; checking that a hint is available is left to the
                // callback, for example through showHint.
                actionInterface.startAction();
                if (prefs.getBoolean("vibration", true)) {
                    Gdx.app.getInput().vibrate(30);
                }
            }
        });
    }

    public void addCount() {
        // Replaces the count with 9 rather than adding to it, and flushes so the value survives
        // restarts.
        count = 9;
        prefs.putInteger("hints", count).flush();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(icon, getX(), getY());
        // Subscribers see just the icon; others see the number on a round marker, or a red marker
        // with no number once the count is exactly 0.
        if (!isSub) {
            if (count != 0) {
                batch.draw(point, getX() - 15, getY() - 10);
                font.draw(batch, String.valueOf(count), getX() - 8, getY() + 15, glyphLayout.width, Align.center, true);
            } else {
                batch.draw(pointRed, getX() - 15, getY() - 10);
            }
        }
        batch.setColor(color);
    }

    public boolean showHint() {
        // For example, a count of 0 without a subscription gives false, and any subscriber gets
        // true.
        return count > 0 || isSub;
    }

    public void subCount() {
        if (!isSub) {
            // Each spent hint is written and flushed at once.
            count--;
            prefs.putInteger("hints", count).flush();
        }
    }
}
