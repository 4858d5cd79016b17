/*
 * Shows a reward popup: an icon drawn at twice its texture size, with a "+count" label to its
 * left, both growing from almost nothing. The constructor starts the animation at once. The
 * animation grows the actor to half scale, holds it for two seconds, then grows it to full scale
 * while fading it out. When the timeline ends, the actor calls its listener and removes itself.
 * draw copies the actor's scale onto the label's font, so the text grows along with the icon.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class RewardActor extends Actor implements Const {
    private Texture icon;
    private Label label;

    private ClickInterface clickInterface;



    public RewardActor(float posX, float posY, int labelPosX, String iconPath, int count, ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
        icon = Assets.getTexture(iconPath);
        // The actor is twice the texture size, and draw stretches the whole texture region over
        // these bounds.
        setBounds(posX, posY, icon.getWidth() * 2,  icon.getHeight() * 2);
        setOrigin(Align.center);
        // With the origin centred, the actor grows from its middle, starting at 1% of its size.
        setScale(0.01f);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = Assets.arialRoundedWhite100;
        style.fontColor = style.font.getColor();

        label = new Label("+" + String.valueOf(count), style);
        label.setAlignment(Align.left);
        // The label sits labelPosX units left of the actor and is centred on the actor's unscaled
        // height.
        label.setPosition(getX() - labelPosX, getY() + getHeight() / 2f - label.getHeight()/2f);
        // The font starts at the actor's scale, here 0.01, so the text grows in step with the
        // icon.
        label.setFontScale(getScaleX(), getScaleY());
        label.layout();

        showAnimation();
    }

    private void showAnimation() {
        Timeline timeline = Timeline.createSequence();

        // The steps run 0.5 s growth, then a 2 s hold, then 0.5 s of growth and fade together, 3 s
        // in all.
        timeline.push(Tween.to(this, ActorTweenAccessor.SCALE, 0.5f).ease(TweenEquations.easeOutQuint).target(0.5f, 0.5f));
        timeline.pushPause(2f);
        timeline.beginParallel();
        timeline.push(Tween.to(this, ActorTweenAccessor.SCALE, 0.5f).ease(TweenEquations.easeOutQuint).target(1f, 1f));
        timeline.push(Tween.to(this, ActorTweenAccessor.ALPHA, 0.5f).ease(TweenEquations.easeOutQuint).target(0));
        timeline.end();
        // Once the animation finishes, notify the listener and remove this actor
        timeline.setCallback((type, source) -> {
            // clickInterface is called here without a null check, so the constructor needs a
            // non-null listener.
            clickInterface.startAction();
            remove();
        });
        timeline.start(Assets.getTweenManager());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplying by parentAlpha lets this actor's own fade and any fade on its parent
        // combine.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        batch.draw(icon, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation(), 0, 0, icon.getWidth(), icon.getHeight(),
                false, false);

        label.draw(batch, color.a * parentAlpha);
        // The scale set here takes effect on the next frame, so the label trails the icon by one
        // frame.
        label.setFontScale(getScaleX(), getScaleY());
        label.layout();
        batch.setColor(color);
    }
}
