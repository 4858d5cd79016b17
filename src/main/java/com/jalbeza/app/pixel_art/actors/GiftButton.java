/*
 * Shows a gift image that starts at zero scale, grows in through showGift and then loops a
 * rotation wiggle on the shared tween manager. A gesture listener shrinks it to 0.8 on press and
 * springs it back to 1 on release. A quick enough tap then runs hideGift, which shrinks it away,
 * bursts a pooled star effect at its centre, runs the click action, stops the wiggle and removes
 * the actor. isTouched is shared between the listener and the tween callbacks, so a press is
 * ignored while a release is still animating.
 */
package com.jalbeza.app.pixel_art.actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class GiftButton extends Actor implements Const {

    /**
     * True from touch-up until the release tween ends or a pan resets it; while true, new presses
     * and releases are ignored.
     */
    private boolean isTouched = false;
    private String texturePath;
    private boolean isActive = true;
    /**
     * Read only by the release callback; null disables the tap action but not the press animation.
     */
    private ClickInterface action;
    /**
     * Holds the looping wiggle so hideGift can kill it; it is assigned only once showGift's grow
     * has finished.
     */
    private Timeline timeline;
    private ParticleEffectPool.PooledEffect burstEffect;

    public GiftButton(final String texturePath, float x, float y, ClickInterface action) {
        // Sizes the actor to the texture's pixel dimensions.
        init(texturePath, x, y, Assets.getTexture(texturePath).getWidth(), Assets.getTexture(texturePath).getHeight(), action);
    }

    public GiftButton(final String texturePath, float x, float y, float width, float height, ClickInterface action) {
        init(texturePath, x, y, width, height, action);
    }

    // Wiggles four times, settles, and repeats every 3 seconds
    private void giftAnimation() {
        // With repeat(-1, 3f) the outer sequence loops forever with a 3 s pause between rounds, so
        // it stays in the shared tween manager until killed.
        timeline = Timeline.createSequence()
                .delay(1f)
                .push(Timeline.createSequence().push(Tween.to(this, ActorTweenAccessor.ROTATION, 0.095f).target(15f).ease(TweenEquations.easeNone))
                        .push(Tween.to(this, ActorTweenAccessor.ROTATION, 0.095f).target(-15f).ease(TweenEquations.easeNone))
                        .repeat(4, 0f))
                .push(Tween.to(this, ActorTweenAccessor.ROTATION, 0.095f).target(0f).ease(TweenEquations.easeNone))
                .repeat(-1, 3f)
                .start(Assets.getTweenManager());
    }

    private void init(final String texturePath, float x, float y, float width, float height, ClickInterface action) {
        this.texturePath = texturePath;
        this.action = action;
        setBounds(x, y, width, height);
        // Centring the origin makes the scale and rotation tweens pivot about the middle of the
        // image.
        setOrigin(Align.center);
        // Starts collapsed, so nothing is seen until showGift scales it up.
        setScale(0f);
        addListener(new ActorGestureListener() {

            // Wall-clock time of the last accepted press, read by the release callback to tell a
            // tap from a long hold.
            long timeTouchDown;

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // A pan eases the scale back to 1 and clears isTouched, so a later press is
                // accepted again.
                super.pan(event, x, y, deltaX, deltaY);
                Timeline.createSequence()
                        .push(Tween.set(GiftButton.this, ActorTweenAccessor.SCALE).target(GiftButton.this.getScaleX()))
                        .push(Tween.to(GiftButton.this, ActorTweenAccessor.SCALE, 0.25f)
                                .ease(TweenEquations.easeOutQuint)
                                .target(1f))
                        .setCallback((type, source) -> {
                            isTouched = false;
                        })
                        .start(Assets.getTweenManager());
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                if (!isTouched) {
                    // The press time is recorded only when no release is in progress, so an
                    // ignored press does not reset the tap timer.
                    timeTouchDown = System.currentTimeMillis();
                    Timeline.createSequence()
                            .push(Tween.set(GiftButton.this, ActorTweenAccessor.SCALE).target(GiftButton.this.getScaleX()))
                            .push(Tween.to(GiftButton.this, ActorTweenAccessor.SCALE, 0.25f)
                                    .ease(TweenEquations.easeOutQuint)
                                    .target(0.8f))
                            .start(Assets.getTweenManager());
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (!isTouched) {
                    isTouched = true;
                    Timeline.createSequence()
                            .push(Tween.set(GiftButton.this, ActorTweenAccessor.SCALE).target(GiftButton.this.getScaleX()))
                            .push(Tween.to(GiftButton.this, ActorTweenAccessor.SCALE, 0.25f)
                                    .ease(TweenEquations.easeOutQuint)
                                    .target(1f))
                            .setCallback((type, source) -> {
                                // The elapsed time is read when the 0.25 s release tween
                                // completes, not at touch-up, so it includes that quarter second:
                                // a 200 ms press reads about 450 ms and hides the gift, while a
                                // 300 ms press reads about 550 ms and does not.
                                if (GiftButton.this.action != null && System.currentTimeMillis() - timeTouchDown < 500) {
                                    hideGift(GiftButton.this.action);
                                }
                                isTouched = false;
                            })
                            .start(Assets.getTweenManager());
                    // Vibration is on unless the "vibration" preference has been set to false.
                    if (prefs.getBoolean("vibration", true)) {
                        Gdx.app.getInput().vibrate(30);
                    }
                }
            }
        });
    }

    private void showEffect(float x, float y) {
        // The effect comes from the shared unlock star pool; x and y are the button's centre in
        // its parent's coordinates.
        burstEffect = Assets.particleContainerStarsUnlock.obtainEffect();
        burstEffect.setPosition(x, y);
        burstEffect.start();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // The actor's alpha is multiplied by the parent's, so fades applied to groups reach the
        // image.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The source region is the whole texture, stretched to width × height and transformed by
        // origin, scale and rotation.
        batch.draw(Assets.getTexture(texturePath), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation(), 0, 0, Assets.getTexture(texturePath).getWidth(), Assets.getTexture(texturePath).getHeight(), false, false);
        // Leaves the batch set to the actor's colour without the parent alpha factor.
        batch.setColor(color);
    }

    String getTexturePath() {
        return texturePath;
    }

    public void hideGift(ClickInterface action) {
        addAction(sequence(
                scaleTo(0f, 0f, 0.5f, Interpolation.exp5Out),
                run(() -> {
                    // The star container is added through the parent's stage before remove() runs,
                    // because the actor has no parent once removed.
                    getParent().getStage().addActor(Assets.particleContainerStarsUnlock);
                    showEffect((getX() + getWidth() / 2), getY() + getHeight() / 2);
                    // Runs the action passed in, which may differ from the field used by the tap.
                    action.startAction();
                    timeline.kill();
                    remove();
                })
        ));
    }

    public void setAction(ClickInterface action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setTexturePath(String texturePath) {
        // draw fetches the texture by this path every frame, so the new image appears on the next
        // frame but keeps the current bounds.
        this.texturePath = texturePath;
    }

    public void showGift() {
        // The wiggle starts only after the 0.5 s grow finishes, so at the start the rotation and
        // scale tweens do not overlap.
        addAction(sequence(
                scaleTo(1f, 1f, 0.5f, Interpolation.exp5Out),
                run(() -> {
                    giftAnimation();
                })
        ));
    }
}
