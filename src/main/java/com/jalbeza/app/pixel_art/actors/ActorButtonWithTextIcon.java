/*
 * An ActorButton with a caption drawn over its texture. The caption is centred in the button width
 * minus 40 units at the right. setWorking(false) dims the caption and disables input. The
 * GlyphLayout is used here only for the text height, and it is remeasured whenever the font or
 * caption changes.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class ActorButtonWithTextIcon extends ActorButton implements Const{

    private BitmapFont font;
    private String stringToDraw;
    private GlyphLayout glyphLayout;
    private float alpha = 1;

    public ActorButtonWithTextIcon(String texturePath, float x, float y, float width, float height, String stringToDraw, BitmapFont font, ClickInterface actionInterface){
        super(texturePath, x, y, width, height, actionInterface);
        init(font, stringToDraw);
        setWorking(true);
    }

    public ActorButtonWithTextIcon(String texturePath, float x, float y, String stringToDraw, BitmapFont font, ClickInterface actionInterface){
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

        Color color = font.getColor();
        float fontAlpha = font.getColor().a;

        // The caption's alpha is just 1 or 0.25. Unlike the texture drawn by ActorButton, it
        // ignores the actor's alpha and the parent alpha.
        font.setColor(color.r, color.g, color.b, alpha);

        // The text box starts at the button's left edge and is 40 units narrower than the button,
        // so on a 300-wide button the caption is centred within 0 to 260.
        font.draw(batch, stringToDraw,
                getX(),
                getY()+glyphLayout.height/2+getHeight()/2,
                getWidth()-40, Align.center, true);

        // Restores the shared font's original alpha so other text drawn with this font is
        // unaffected.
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
