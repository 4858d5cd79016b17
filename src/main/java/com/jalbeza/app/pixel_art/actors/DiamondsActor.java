/*
 * Shows the player's diamond count as a centered number under a diamond icon, and opens
 * Screen.CROSS_STITCH_INAPP when tapped. addDiamonds and subDiamonds change the count, write it to
 * the "diamonds" preference, copy the stored value into the GsonData singleton and pulse the icon.
 * setDiamonds changes only the held and displayed value, with no save and no animation.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.GsonData;
import com.jalbeza.app.pixel_art.screen.Screen;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class DiamondsActor extends Actor implements Const {

    private ActorImage diamondIcon;

    private int diamonds;

    private BitmapFont font;
    private GlyphLayout glyphLayout;

    public DiamondsActor() {
        // At construction x, y and width are still 0, so the icon starts at minus half its texture
        // width; draw repositions it every frame.
        this.diamondIcon = new ActorImage("new_ui/diamondIconNew.png", this.getX() + this.getWidth() / 2 - Assets.getTexture("new_ui/diamondIconNew.png").getWidth() / 2, this.getY(), Assets.getTexture("new_ui/diamondIconNew.png").getWidth(), Assets.getTexture("new_ui/diamondIconNew.png").getHeight());
        this.setBounds(this.getX(), this.getY(), this.diamondIcon.getWidth(), this.diamondIcon.getHeight());

        font = Assets.montserratBlack30;
        glyphLayout = new GlyphLayout();
        // The label reads "10" while the held count is 0, until setDiamonds, addDiamonds or
        // subDiamonds replaces the text.
        glyphLayout.setText(font, "10");

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ScreenManager.getInstance().show(Screen.CROSS_STITCH_INAPP);
            }
        });

    }

    private void showAnimation() {
        Timeline sequence = Timeline.createSequence();

        Tween startTween = Tween.set(this.diamondIcon, ActorTweenAccessor.SCALE);
        startTween.target(1f, 1f);
        sequence.push(startTween);

        // Scales the icon from 1 to 1.5 in 0.15 s. repeatYoyo(1, 0) plays it back to 1 once, so
        // the pulse lasts 0.3 s.
        Tween pulseTween = Tween.to(this.diamondIcon, ActorTweenAccessor.SCALE, 0.15f);
        pulseTween.ease(TweenEquations.easeNone);
        pulseTween.target(1.5f, 1.5f);
        pulseTween.repeatYoyo(1, 0f);
        sequence.push(pulseTween);

        sequence.start(Assets.getTweenManager());
    }

    public void addDiamonds(int diamonds) {
        this.diamonds = this.diamonds + diamonds;
        this.glyphLayout.setText(this.font, String.valueOf(this.diamonds));
        // flush writes the preference at once. GsonData then reads the value back from prefs, so
        // both hold the same number.
        prefs.putInteger("diamonds", this.diamonds).flush();
        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
        showAnimation();
    }

    public void draw(Batch batch, float parentAlpha) {
        // Resets the batch tint to opaque white so earlier draws do not tint the number.
        batch.setColor(1f, 1f, 1f, 1f);

        // The number's baseline sits at the actor's y, with the icon drawn 10 px above it.
        font.draw(batch, glyphLayout, getX() + getWidth() / 2 - glyphLayout.width / 2, getY());

        diamondIcon.setPosition(getX() + getWidth() / 2 - diamondIcon.getWidth() / 2, getY() + 10);
        diamondIcon.draw(batch, parentAlpha);
    }

    public int getDiamonds() {
        return this.diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
        this.glyphLayout.setText(this.font, String.valueOf(this.diamonds));
    }

    /**
     * The count has no floor at zero, so subtracting more than is held stores a negative value.
     */
    public void subDiamonds(int diamonds) {
        this.diamonds = this.diamonds - diamonds;
        this.glyphLayout.setText(this.font, String.valueOf(this.diamonds));
        prefs.putInteger("diamonds", this.diamonds).flush();
        GsonData.getInstance().setDiamonds(prefs.getInteger("diamonds"));
        showAnimation();
    }


}
