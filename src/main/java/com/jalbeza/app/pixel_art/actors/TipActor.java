/*
 * Draws a tip banner that slides in horizontally from the left, waits, slides back out and repeats
 * forever. A tween timeline on the shared tween manager drives the motion. The text comes from
 * TipsData.getTip(), read at construction and again after each slide-out, so successive cycles can
 * show different tips. A transparent ImageButton the size of the background catches taps and
 * passes TipsData.getTipClick() to the TipClickInterface. That button is added to the parent on
 * the first draw and is visible only while the tip is fully in.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.TipsData;
import com.jalbeza.app.pixel_art.listeners.TipClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class TipActor extends Actor implements Const {
    private String stringToDraw;
    private BitmapFont font;
    private GlyphLayout glyphLayout;
    private Texture background;
    private ImageButton image;
    private float alpha = 1f;
    /**
     * Guards the one-time addition of the click button to the parent in draw.
     */
    private boolean addImage = false;
    private TipsData tipsData;
    private TipClickInterface tipClickInterface;

    public TipActor(TipsData tipsData, TipClickInterface tipClickInterface) {
        this.tipsData = tipsData;
        this.tipClickInterface = tipClickInterface;
        init();
    }

    private void init() {
        font = Assets.robotoRegular26;
        stringToDraw = tipsData.getTip();
        // The layout is measured once here and re-measured by setStringToDraw; draw uses its width
        // and height to centre the text.
        glyphLayout = new GlyphLayout(font, stringToDraw);
        background = Assets.getTexture("new_ui/tip_background.png");
        // transparent button covering the tip to catch clicks
        image = new ImageButton(Assets.getTextureDrawablePixmap(Assets.getPixmap(
                background.getWidth(), background.getHeight(),
                Color.valueOf("#FFFFFF00"), Pixmap.Format.RGBA8888)));
        // Hidden until the first slide-in ends, as after each slide-out.
        image.setVisible(false);
        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log("TipActor", "clicked");
                // The click payload is read from TipsData at tap time, not stored alongside the
                // displayed text.
                tipClickInterface.startAction(tipsData.getTipClick());
            }
        });
        // The actor is as big as the background texture and starts at x = 0. Since draw offsets
        // the background one width to the left, the banner starts fully left of the actor's x.
        setBounds(0, getY(), background.getWidth(), background.getHeight());
        setOrigin(getWidth()/2, getHeight()/2);
        slideAnimation();
    }

    private void slideAnimation() {
        // endlessly repeated timeline: slide in, wait, slide out with the next tip
        Timeline slideTimeline = Timeline.createSequence();
        // The launch pause is part of the repeated sequence, so it is waited again before every
        // slide-in, not only the first.
        slideTimeline.pushPause(tipsData.getLaunch_time());
        Tween inTween = Tween.to(this, ActorTweenAccessor.POSITION_X, 1f);
        // The target is computed from getX() at construction, when x is 0.
        inTween.target(getX() + background.getWidth());
        inTween.ease(TweenEquations.easeOutSine);
        // A tween callback fires on completion by default, so the button shows only once the
        // slide-in has ended.
        inTween.setCallback((type, source) -> {
                    image.setVisible(true);
                });
        slideTimeline.push(inTween);
        slideTimeline.pushPause(tipsData.getShow_time());
        Tween outTween = Tween.to(this, ActorTweenAccessor.POSITION_X, 1f);
        outTween.target(getX() - background.getWidth());
        outTween.ease(TweenEquations.easeOutExpo);
        outTween.setCallback((type, source) -> {
                    // The next tip is loaded while the banner is out of view, so the text never
                    // changes while it is being read.
                    setStringToDraw(tipsData.getTip());
                    image.setVisible(false);
                });
        slideTimeline.push(outTween);
        // -1 repeats without end, and the 0 delay starts each new cycle straight after the
        // slide-out.
        slideTimeline.repeat(-1,0);
        slideTimeline.start(Assets.getTweenManager());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color old = font.getColor();
        float actorAlpha = getColor().a;
        // The original font alpha is kept as a number so it can be restored after the text is
        // drawn with this actor's alpha.
        float fontAlpha = font.getColor().a;
        // x marks the right edge of the background. With a 600-wide texture, x = 0 draws it over
        // −600..0 and x = 600 draws it over 0..600.
        batch.draw(background, getX() - background.getWidth(), getY(), getOriginX(), getOriginY(),
                background.getWidth(), background.getHeight(), getScaleX(), getScaleY(),
                getRotation(), 0, 0, background.getWidth(),
                background.getHeight(), false, false);

        font.setColor(old.r, old.g, old.b, actorAlpha * alpha);
        // The text is centred in the drawn background. The y coordinate adds half the glyph height
        // because the font draws downward from the given line.
        font.draw(batch, stringToDraw,
                getX() - background.getWidth() + getWidth() / 2 - glyphLayout.width / 2,
                getY()  + glyphLayout.height / 2 + getHeight() / 2,
                glyphLayout.width,Align.center,true);
        font.setColor(old.r, old.g, old.b, fontAlpha);
        // The parent is unknown during construction, so the button is added on the first draw that
        // has one. Being added after this actor, it is drawn above it and is hit-tested first.
        if (!addImage && getParent() != null) {
            addImage = true;
            getParent().addActor(image);
        }
    }

    /**
     * Re-measures the layout so the centring in draw matches the new text.
     */
    public void setStringToDraw(String stringToDraw) {
        this.stringToDraw = stringToDraw;
        glyphLayout.setText(font, stringToDraw);
    }
}
