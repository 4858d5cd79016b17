/*
 * Draws a bucket-fill tool button. When stored uses remain, it shows their count in a badge. When
 * none remain, it can scale in for a timed period with a radial ring. The count is read from and
 * written back to the "buckets" preference, and subCount spends one use at a time. showAnimation
 * grows the actor and starts the timed period, and updateProgress turns elapsed time into the
 * ring's angle. When the time runs out, updateProgress calls hideAnimation, whose completion calls
 * the listener's startAction.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

public class BucketActor extends Actor implements Const {

    /**
     * Remaining-time sweep of the ring in degrees, recomputed by updateProgress and kept between
     * 0.01 and 359.99; draw passes 360 minus this value to the ring.
     */
    private float angle = 0.01f;
    /**
     * Length of the timed period, in the same units as the value passed to updateProgress, read
     * from preferences with 10 as the default.
     */
    private float time = prefs.getInteger("bucket_fill_show_time", 10);
    /**
     * True while the timed period is not running; updateProgress does nothing while it is set, and
     * only showAnimation's completion clears it.
     */
    private boolean hide = true;
    /**
     * Suppresses the radial ring; it is set while a count is held and during a hide animation.
     */
    private boolean hideProgress = false;

    private boolean isSelected = false;

    private BitmapFont font;
    private Texture adIcon, bucket, point, bucketSelect;
    private RadialSprite progressTexture;

    private ClickInterface actionListener;
    private boolean isSub;
    private int count;

    public BucketActor(boolean isSub, ClickInterface clickInterface) {
        this.actionListener = clickInterface;
        this.isSub = isSub;

        count = Const.prefs.getInteger("buckets", 0);
        init();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The highlight is drawn first and shifted 5 units left and down, so the bucket lands on
        // top of it.
        if (isSelected) {
            batch.draw(bucketSelect, getX() - 5, getY() - 5, getWidth() / 2f, getHeight() / 2f, bucketSelect.getWidth(), bucketSelect.getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, bucketSelect.getWidth(), bucketSelect.getHeight(), false, false);
        }


        batch.draw(bucket, getX(), getY(), getWidth() / 2f, getHeight() / 2f, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, bucket.getWidth(), bucket.getHeight(), false, false);

        // The cast means the batch passed to draw must be a SpriteBatch. The ring is 76 units
        // square, centred horizontally on the actor and starting 6 units below it.
        if (!hideProgress)
            progressTexture.draw((SpriteBatch) batch, getX() + getWidth() / 2f - 38, getY() - 6, 76, 76, 360f - angle);


        // The ad badge sits at the top-right corner only for a non-sub actor with nothing left to
        // spend; with a positive count, the count badge takes that spot instead.
        if (!isSub && count <= 0)
            batch.draw(adIcon, getX() + getWidth() - adIcon.getWidth() / 2f, getY() + getHeight() - adIcon.getHeight(), getOriginX() - adIcon.getWidth() / 2f, getOriginY(), adIcon.getWidth(), adIcon.getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, adIcon.getWidth(), adIcon.getHeight(), false, false);


        if (count > 0) {
            batch.draw(point, getX() + getWidth() - point.getWidth() / 2f, getY() + getHeight() - point.getHeight(), getOriginX() - point.getWidth() / 2f, getOriginY(), point.getWidth(), point.getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, point.getWidth(), point.getHeight(), false, false);
            font.draw(batch, "" + count, getX() + getWidth() - 17, getY() + getHeight() - 9, point.getWidth(), Align.center, true);
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Hides the ring at once and shrinks the actor from full size to zero over one tween second.
     * When the sequence completes, it tells the listener to start its action and marks the actor
     * hidden.
     */
    public void hideAnimation() {
        hideProgress = true;

        Timeline timeline = Timeline.createSequence();

        timeline.push(Tween.set(this, ActorTweenAccessor.SCALE).target(1.00f));
        timeline.push(Tween.to(this, ActorTweenAccessor.SCALE, 1f).ease(TweenEquations.easeInQuad).target(0));

        timeline.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                actionListener.startAction();
                hide = true;
            }
        });
        timeline.start(Assets.getTweenManager());
    }

    public void init() {
        font = Assets.arialRoundedWhite22;

        bucket = Assets.getTexture("new_ui/buck_fill.png");
        point = Assets.getTexture("new_ui/hint_round.png");
        bucketSelect = Assets.getTexture("new_ui/bucket_select.png");

        progressTexture = new RadialSprite(new TextureRegion(Assets.getTexture("new_ui/circle.png")));
        adIcon = Assets.getTexture("new_ui/hint_red.png");

        setBounds(620, 350, bucket.getWidth(), bucket.getHeight());

        // With uses in stock, the button stays visible without a ring; otherwise it starts at
        // scale 0 and stays invisible until showAnimation grows it.
        if (count > 0)
            hideProgress = true;
        else
            setScale(0);
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Grows the actor from zero to full size over one second; only when that finishes does the
     * ring appear and updateProgress start counting.
     */
    public void showAnimation() {
        Timeline timeline = Timeline.createSequence();

        timeline.push(Tween.set(this, ActorTweenAccessor.SCALE).target(0));
        timeline.push(Tween.to(this, ActorTweenAccessor.SCALE, 1f).ease(TweenEquations.easeOutQuad).target(1f));

        timeline.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                hideProgress = false;
                hide = false;
            }
        });
        timeline.start(Assets.getTweenManager());
    }

    /**
     * Spends one stored use, only for a non-sub actor with a positive count, and saves the new
     * count at once; reaching zero runs hideAnimation, which in turn fires the listener.
     */
    public void subCount() {
        if (!isSub && count > 0) {
            count--;
            setSelected(false);
            Const.prefs.putInteger("buckets", count).flush();

            if (count == 0)
                hideAnimation();
        }
    }

    /**
     * delta is treated as the time already elapsed in the period, not a frame step: with time 10
     * and delta 2.5 the angle is 7.5 / 10 * 360 = 270, so draw passes 90 to the ring.
     */
    public void updateProgress(float delta) {
        if (!hide) {
            angle = time - delta;
            angle = angle / time * 360f;

            angle = MathUtils.clamp(angle, 0.01f, 359.99f);

            // Setting hide before hideAnimation keeps later calls from starting the animation
            // again while it is still running.
            if (delta >= time) {
                hide = true;
                hideAnimation();
            }
        }
    }
}
