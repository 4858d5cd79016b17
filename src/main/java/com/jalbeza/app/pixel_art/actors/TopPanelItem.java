/*
 * Draws a tappable label for a top panel: a left cap, a middle strip and a mirrored right cap
 * behind centered text. The constructor measures the text to size the actor, loads the background
 * textures and attaches a touch listener that runs the given action. Every frame, draw recomputes
 * where the pieces go from the current bounds, draws them, then draws the text with a temporarily
 * adjusted font alpha. setActive swaps in the selected or normal textures, and draw then uses
 * them.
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
import com.jalbeza.app.pixel_art.assets.CrossAssets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class TopPanelItem extends Actor implements Const {
    /**
     * Starts as the static font held in Assets, which other code can also use, so draw restores
     * the font's color after drawing.
     */
    private BitmapFont font;
    private String stringToDraw;
    private GlyphLayout glyphLayout;
    private Texture left;
    private Texture middle;
    private Texture right;
    private float middleX, rightX, middleWidth;
    /**
     * Extra text-only alpha multiplied with the actor's own alpha in draw; nothing shown here
     * changes it from 1.
     */
    private float alpha = 1;
    private boolean isActive = false;

    public TopPanelItem(float x, float y, String text, ClickInterface action) {
        init(x, y, text, action);
    }

    private void init(float x, float y, String text, final ClickInterface actionInterface) {
        font = Assets.robotoRegular26;
        stringToDraw = text;

        glyphLayout = new GlyphLayout(font, text);

        left = Assets.getTexture(CrossAssets.item_back_left);
        middle = Assets.getTexture(CrossAssets.item_back_middle);
        // The right cap reuses the left-cap image; draw passes flipX as true for it, so it appears
        // mirrored and closes the shape.
        right = Assets.getTexture(CrossAssets.item_back_left);

        // Width is the measured text width plus 40 and height is the cap texture's height; for
        // example, text 100 wide gives an item 140 wide.
        setBounds(x, y, glyphLayout.width + 40, left.getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);

        middleX = getX() + left.getWidth();
        middleWidth = getWidth() - left.getWidth() - right.getWidth();
        // rightX works out to middleX + middleWidth; with caps 20 wide and an item width of 140,
        // middleX = x+20, middleWidth = 100 and rightX = x+120.
        rightX = getX() + left.getWidth() + (getWidth() - left.getWidth() - right.getWidth());

        addListener(new ActorGestureListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Runs the action on every touch release on this actor, then vibrates for 30 ms
                // only when the "vibration" preference is true, treating a missing key as true.
                actionInterface.startAction();
                if (prefs.getBoolean("vibration", true)) {
                    Gdx.app.getInput().vibrate(30);
                }
            }


        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        Color color = font.getColor();
        float r = color.r;
        float g = color.g;
        float b = color.b;
        float actorAlpha = getColor().a;
        float a = font.getColor().a;

        // Recomputed each frame because the position or size may have changed since construction,
        // for example through setPosition or actions.
        middleX = getX() + left.getWidth();
        middleWidth = getWidth() - left.getWidth() - right.getWidth();
        rightX = getX() + left.getWidth() + (getWidth() - left.getWidth() - right.getWidth());

        if (isActive) {

            batch.draw(left, getX(), getY(), getOriginX(), getOriginY(), left.getWidth(), left.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, left.getWidth(), left.getHeight(), false, false);
            // The source width passed equals the drawn width, so the middle texture is read 1:1
            // rather than stretched from its own width; the int cast drops any fraction.
            batch.draw(middle, middleX, getY(), getOriginX(), getOriginY(), middleWidth, middle.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, (int)middleWidth, middle.getHeight(), false, false);
            batch.draw(right, rightX, getY(), getOriginX(), getOriginY(), right.getWidth(), right.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, right.getWidth(), right.getHeight(), true, false);
        } else {

            batch.draw(left, getX(), getY(), getOriginX(), getOriginY(), left.getWidth(), left.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, left.getWidth(), left.getHeight(), false, false);
            batch.draw(middle, middleX, getY(), getOriginX(), getOriginY(), middleWidth, middle.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, (int)middleWidth, middle.getHeight(), false, false);
            batch.draw(right, rightX, getY(), getOriginX(), getOriginY(), right.getWidth(), right.getHeight(),
                    getScaleX(), getScaleY(), getRotation(), 0, 0, right.getWidth(), right.getHeight(), true, false);
        }

        font.setColor(r, g, b, actorAlpha * alpha);
        // x centers the layout width on the item, and y puts the top of the text half its height
        // above the item's vertical center, so the text is centered both ways.
        font.draw(batch, stringToDraw, getX() + getWidth() / 2 - glyphLayout.width / 2,
                getY() + glyphLayout.height / 2 + getHeight() / 2, glyphLayout.width, Align.center, true);
        // Restores the full original color, including alpha, so later draws with this font are not
        // faded.
        font.setColor(r, g, b, a);
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;

        if (isActive) {
            // Only the textures change here; the size and piece positions stay as they were and
            // are recomputed in draw.
            left = Assets.getTexture(CrossAssets.item_back_left_selected);
            middle = Assets.getTexture(CrossAssets.item_back_middle_selected);
            right = Assets.getTexture(CrossAssets.item_back_left_selected);
        } else {
            left = Assets.getTexture(CrossAssets.item_back_left);
            middle = Assets.getTexture(CrossAssets.item_back_middle);
            right = Assets.getTexture(CrossAssets.item_back_left);
        }
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        // Measures the text again with the new font but keeps the bounds set at construction, so
        // the background does not resize to fit.
        glyphLayout.setText(font, stringToDraw);
    }

    public void setStringToDraw(String stringToDraw) {
        // Updates the layout used for centering, but like setFont it leaves the item's width
        // unchanged.
        this.stringToDraw = stringToDraw;
        glyphLayout.setText(font, stringToDraw);
    }

}
