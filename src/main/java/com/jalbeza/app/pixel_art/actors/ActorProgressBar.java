/*
 * A non-touchable progress bar. A background stays fixed at the constructor's x and y, while a
 * front texture slides horizontally as the actor's own x moves between -720 (empty) and 0 (full).
 * setProgress maps a fraction into that range and tweens x there over 0.2 s, and draw reads getX()
 * for the front each frame.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class ActorProgressBar extends Actor {

    private Texture background;
    private Texture front;

    private float currentPosX;
    private int progressStartPos = -720;
    private float x, y;

    public ActorProgressBar(float x, float y){
        currentPosX = progressStartPos;
        this.x = x;
        this.y = y;

        front = Assets.getTexture("new_ui/progressFront.png");
        background = Assets.getTexture("new_ui/progressBack.png");
        // The actor's x starts at progressStartPos, not at the x argument, which positions only
        // the background.
        setBounds(currentPosX, y, front.getWidth(), front.getHeight());
        setOrigin(getWidth()/2, getHeight()/2);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float alpha = color.a;
        // The batch colour is touched only when the bar is translucent, and is reset to full alpha
        // afterwards.
        if (alpha < 1) {
            batch.setColor(color.r, color.g, color.b, alpha * parentAlpha);
        }
        batch.draw(background, x, y);

        batch.draw(front, getX(), y,
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation(),
                0, 0,
                front.getWidth(),
                front.getHeight(),
                false, false);

        if (color.a < 1) {
            batch.setColor(color.r, color.g, color.b, 1);
        }
    }

    public void setProgress(float progress){
        // For example, progress 0.5 gives 720 * 0.5 - 720 = -360. Progress 1.5 gives 360, which
        // clamps to 0, and any negative progress clamps to -720.
        float distance = 0 - progressStartPos;
        currentPosX = distance * progress + progressStartPos;
        currentPosX = MathUtils.clamp(currentPosX, progressStartPos, 0);

        // A linear tween from the current x, so the bar slides at a constant rate toward the new
        // value.
        Tween slide = Tween.to(this, ActorTweenAccessor.POSITION_X, 0.2f);
        slide.ease(TweenEquations.easeNone);
        slide.target(currentPosX);
        slide.start(Assets.getTweenManager());
    }

}
