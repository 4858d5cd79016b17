/*
 * An ActorButton that also draws a caption centred over its texture. setWorking(false) dims the
 * caption to a quarter alpha and disables input. A GlyphLayout measures the caption, and setFont
 * and setStringToDraw remeasure it so the centring stays correct.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class ActorButtonWithText extends ActorButton implements Const{

    private BitmapFont font;
    private String stringToDraw;
    private GlyphLayout glyphLayout;
    private float alpha = 1;

    public ActorButtonWithText(String texturePath, float x, float y, float width, float height, String stringToDraw, BitmapFont font, ClickInterface actionInterface){
        super(texturePath, x, y, width, height, actionInterface);
        init(font, stringToDraw);
        setWorking(true);
    }

    public ActorButtonWithText(String texturePath, float x, float y, String stringToDraw, BitmapFont font, ClickInterface actionInterface){
        super(texturePath, x, y, actionInterface);
        init(font, stringToDraw);
    }

    private void init(BitmapFont font, String stringToDraw){
        this.font = font;
        this.stringToDraw = stringToDraw;
        glyphLayout = new GlyphLayout(font, stringToDraw);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The font is shared, so its alpha is copied out before it is changed and put back after
        // drawing. The caption's alpha is the actor's alpha times 1 or 0.25.
        Color color = font.getColor();
        float actorAlpha = getColor().a;
        float fontAlpha = font.getColor().a;

        font.setColor(color.r, color.g, color.b, actorAlpha * alpha);

        // Horizontally centres the measured text: a 200-wide button at x 0 with 100-wide text
        // starts the text at 50. font.draw takes y as the top of the text, so adding half the text
        // height to the vertical midpoint centres the text vertically.
        font.draw(batch, stringToDraw,
                getX()+getWidth()/2-glyphLayout.width/2,
                getY()+glyphLayout.height/2+getHeight()/2,
                glyphLayout.width, Align.center, true);

        font.setColor(color.r, color.g, color.b, fontAlpha);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        glyphLayout.setText(font,stringToDraw);
    }

    public void setStringToDraw(String stringToDraw) {
        this.stringToDraw = stringToDraw;
        glyphLayout.setText(font,stringToDraw);
    }

    /**
     * When not working, the button also goes inactive, so ActorButton's listener stops animating
     * and firing.
     */
    public void setWorking(boolean working) {
        if (working){
            alpha = 1;
            setActive(true);
        } else {
            alpha = 0.25f;
            setActive(false);
        }
    }

}
