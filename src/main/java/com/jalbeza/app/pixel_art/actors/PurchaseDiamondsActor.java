/*
 * Draws a diamond-count badge made of a badge texture, the current count centred in a font, and a
 * diamond icon that pulses when the count changes. The constructor sizes the actor to the badge
 * texture and lays out placeholder text. setDiamonds replaces the text and may start the pulse.
 * draw renders the badge, text and icon each frame, then moves the icon to sit relative to the
 * actor's current position.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class PurchaseDiamondsActor extends Actor implements Const{

    private Texture diamondsCountBadge;
    private ActorImage diamondIcon;
    private BitmapFont font;
    private GlyphLayout glyphLayout;
    private int diamonds;


    public PurchaseDiamondsActor() {
        diamondsCountBadge = Assets.getTexture("new_ui/diamondsCountBadge.png");
        // The icon's starting x is worked out while the actor still has zero size, but draw resets
        // the icon's bounds on every frame anyway.
        diamondIcon = new ActorImage("new_ui/diamondsCountIcon.png",
                getX() + getWidth()/2 - Assets.getTexture("new_ui/diamondsCountIcon.png").getWidth()/2f, getY(),
                Assets.getTexture("new_ui/diamondsCountIcon.png").getWidth(),
                Assets.getTexture("new_ui/diamondsCountIcon.png").getHeight());
        setBounds(getX(), getY(), diamondsCountBadge.getWidth(), diamondsCountBadge.getHeight());

        font = Assets.montserratBlack23;

        glyphLayout = new GlyphLayout();
        // The badge shows "10" until setDiamonds is first called.
        glyphLayout.setText(font, "10");
    }

    private void showAnimation(){
        Timeline timeline = Timeline.createSequence();
        timeline.push(Tween.set(diamondIcon, ActorTweenAccessor.SCALE).target(1, 1));
        // Scales the icon from 1 to 1.5 over 0.15 s, and repeatYoyo(1, 0) plays it back to 1, so
        // one pulse lasts 0.3 s.
        timeline.push(Tween.to(diamondIcon, ActorTweenAccessor.SCALE, 0.15f).ease(TweenEquations.easeNone).target(1.5f, 1.5f).repeatYoyo(1, 0));
        timeline.start(Assets.getTweenManager());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1, 1, 1, 1);

        batch.draw(diamondsCountBadge, getX(), getY());

        // The text is centred using the measured layout width, and its baseline sits 35 units
        // above the actor's bottom.
        font.draw(batch, glyphLayout, getX() + getWidth()/2 - glyphLayout.width/2, getY() + 35);
        diamondIcon.draw(batch, parentAlpha);

        // The bounds are set after drawing, so a move of the actor reaches the icon one frame
        // later; the icon stays centred 45 units above the bottom.
        diamondIcon.setBounds(getX() + getWidth()/2 - diamondIcon.getWidth()/2, getY() + 45,
                diamondIcon.getWidth(), diamondIcon.getHeight());
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {

        // The field starts at 0, so 0→10 sets the value silently, 10→12 pulses, and 12→12 does
        // nothing.
        if(this.diamonds != 0 && this.diamonds != diamonds) {
            showAnimation();
        }

        this.diamonds = diamonds;
        glyphLayout.setText(font, String.valueOf(this.diamonds));

    }

}
