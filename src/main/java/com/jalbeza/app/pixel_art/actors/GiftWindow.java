/*
 * Builds a hidden, non-movable window with a gift background, a star particle effect, a wiggling
 * gift button and a caption image. setVisibleWindow(true) shows it at full scale and starts the
 * wiggle. Tapping the gift kills the wiggle, shrinks the window to nothing, removes it and only
 * then runs the supplied action. dispose tears the window down when it is dropped without being
 * tapped.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class GiftWindow extends Window implements Const {

    private ActorButton gift;
    private ClickInterface clickInterface;
    private Timeline timeline;

    public GiftWindow(ClickInterface clickInterface) {
        super("", Assets.skin);
        this.clickInterface = clickInterface;
        initSettingsTable();
    }

    // Wiggles four times, settles, and repeats every 3 seconds
    private void giftAnimation() {
        // Same loop as the button's wiggle but applied to the gift child; each call replaces the
        // reference, so only the latest loop can be killed from here.
        timeline = Timeline.createSequence()
                .delay(1f)
                .push(Timeline.createSequence().push(Tween.to(gift, ActorTweenAccessor.ROTATION, 0.095f).target(15f).ease(TweenEquations.easeNone))
                        .push(Tween.to(gift, ActorTweenAccessor.ROTATION, 0.095f).target(-15f).ease(TweenEquations.easeNone))
                        .repeat(4, 0f))
                .push(Tween.to(gift, ActorTweenAccessor.ROTATION, 0.095f).target(0f).ease(TweenEquations.easeNone))
                .repeat(-1, 3f)
                .start(Assets.getTweenManager());
    }

    private void hideAnimation() {
        // remove() runs before startAction, so the action sees the window already off the stage.
        Tween.to(this, ActorTweenAccessor.SCALE, 0.3f)
                .target(0f)
                .ease(TweenEquations.easeOutQuad)
                .setCallback((type, source) -> {
                    remove();
                    clickInterface.startAction();
                })
                .start(Assets.getTweenManager());
    }

    private void initSettingsTable() {
        setName("gift");
        setMovable(false);
        background(Assets.getTextureDrawable("new_ui/gift/gift_background.png"));

        // With no stage background, nothing is drawn over the rest of the stage behind the window.
        getStyle().stageBackground = null;
        setWidth(getBackground().getMinWidth());
        // Only the height is divided by scallingFactor; the width keeps the background's own size.
        setHeight(getBackground().getMinHeight() / Game.scallingFactor);
        // Centres on x = 360 and on half of 1280 / scallingFactor; for example, with a factor of 1
        // and a window 600 high, y = 640 − 300 = 340.
        setX(360f - getWidth() / 2);
        setY(1280f / Game.scallingFactor / 2 - getHeight() / 2);

        setBounds(getX(), getY(), getWidth(), getHeight());
        setOrigin(Align.center);
        // Stays hidden until setVisibleWindow(true).
        setVisible(false);
        // The effect is placed at the window's centre in local coordinates, which holds because
        // the container becomes a child of the window on the next line.
        showEffect(getWidth() / 2, getHeight() / 2);
        addActor(Assets.particleContainerStarsGift);

        gift = new ActorButton("new_ui/gift/gift.png", 0f, 0f, new ClickInterface() {
            public void startAction() {
                // Killing first stops the wiggle tweens from writing rotation while the window
                // shrinks.
                timeline.kill();
                hideAnimation();
            }
        });

        ActorImage text = new ActorImage("new_ui/gift/gift_text.png", 0f, 0f);
        add(gift).expandX().fillX().padTop(60f).row();
        add(text).expandX().fillX().padTop(100f);
    }

    private void showEffect(float x, float y) {
        ParticleEffect effect = Assets.particleContainerStarsGift.obtainEffect();
        effect.setPosition(x, y);
        effect.start();
    }

    public void dispose() {
        // The wiggle repeats forever, so it is stopped with the window (it starts only when shown).
        if (timeline != null) timeline.kill();
        // Drops the table's cells and children; clear() then also removes actions and listeners
        // before the window is detached.
        getCells().clear();
        clearChildren();
        clear();
        remove();
    }

    public void setVisibleWindow(boolean isVisible) {
        // Visibility changes through an action, so it takes effect on the next act rather than at
        // once.
        addAction(Actions.visible(isVisible));
        if (isVisible) {
            // Scale is reset because hideAnimation leaves it at 0.
            setScale(1f);
            giftAnimation();
        }
    }

}
