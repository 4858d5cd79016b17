/*
 * A scene2d button drawn from a texture in Assets. It shrinks to 0.8 scale when pressed, returns
 * to 1 on release, and runs its ClickInterface only once that return animation has finished. The
 * gesture listener built in init shares state with the outer class: isTouched blocks new presses
 * while a release is pending, isActive switches input off, and timeTouchDown lets the release
 * reject long presses.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class ActorButton extends Actor implements Const{

    private ClickInterface action;
    /**
     * Set in touchUp and cleared only by a timeline callback, so touches that arrive while the
     * release animation runs are ignored.
     */
    private boolean isTouched = false;
    private boolean isActive = true;
    private String texturePath;

    public ActorButton(String texturePath, float x, float y, float width, float height, ClickInterface actionInterface){
        init(texturePath, x, y, width, height,  actionInterface);
    }

    /**
     * Sizes the button to the texture's own pixel dimensions, so the texture must already be
     * obtainable from Assets.
     */
    public ActorButton(String texturePath, float x, float y, ClickInterface actionInterface){
        float width = Assets.getTexture(texturePath).getWidth();
        float height = Assets.getTexture(texturePath).getHeight();
        init(texturePath, x, y, width, height, actionInterface);
    }

    private void init(String texturePath, float x, float y, float width, float height, ClickInterface actionInterface){

        this.texturePath = texturePath;
        action = actionInterface;

        setBounds(x, y, width, height);
        // A centred origin makes the press animation shrink the texture toward its middle instead
        // of toward the bottom-left corner.
        setOrigin(getWidth()/2, getHeight()/2);

        addListener(new ActorGestureListener(){

            long timeTouchDown;

            // A drag cancels the press: pan scales back to 1 and clears isTouched without firing
            // the action. It runs on every pan event, starting a fresh sequence each time.
            @Override
            public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);

                Timeline timeline = Timeline.createSequence();
                // The set step pins the start of the sequence to the scale at the moment of the
                // call, wherever an earlier tween left it.
                Tween set = Tween.set(ActorButton.this, ActorTweenAccessor.SCALE);
                set.target(getScaleX());
                timeline.push(set);
                Tween scale = Tween.to(ActorButton.this, ActorTweenAccessor.SCALE, 0.25f);
                scale.ease(TweenEquations.easeOutQuint);
                scale.target(1f);
                timeline.push(scale);
                timeline.setCallback((type, source) -> isTouched = false);
                timeline.start(Assets.getTweenManager());

            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);

                // A rejected press leaves timeTouchDown at its previous value.
                if (isTouched || !isActive){
                    return;
                }

                timeTouchDown = System.currentTimeMillis();
                Timeline timeline = Timeline.createSequence();
                Tween set = Tween.set(ActorButton.this, ActorTweenAccessor.SCALE);
                set.target(getScaleX());
                timeline.push(set);
                Tween scale = Tween.to(ActorButton.this, ActorTweenAccessor.SCALE, 0.25f);
                scale.ease(TweenEquations.easeOutQuint);
                scale.target(0.8f);
                timeline.push(scale);
                timeline.start(Assets.getTweenManager());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Same guard as touchDown, so an inactive button neither animates nor fires on
                // release.
                if (isTouched || !isActive){
                    return;
                }

                isTouched = true;

                Timeline timeline = Timeline.createSequence();
                Tween set = Tween.set(ActorButton.this, ActorTweenAccessor.SCALE);
                set.target(getScaleX());
                timeline.push(set);
                Tween scale = Tween.to(ActorButton.this, ActorTweenAccessor.SCALE, 0.25f);
                scale.ease(TweenEquations.easeOutQuint);
                scale.target(1f);
                timeline.push(scale);
                // Runs when the 0.25 s return tween ends, and counts the press as a click only if
                // less than 500 ms have passed since touchDown. For example, down at 1000 ms and
                // callback at 1400 ms gives 400 and fires, while a callback at 1600 ms gives 600
                // and does not.
                timeline.setCallback((type, source) -> {
                    if (action != null && System.currentTimeMillis()-timeTouchDown<500) {
                        action.startAction();
                    }
                    isTouched = false;
                });
                timeline.start(Assets.getTweenManager());

                // Vibration is on by default when the preference has never been stored.
                if (prefs.getBoolean("vibration", true)) {
                    Gdx.app.getInput().vibrate(30);
                }
            }

        });

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        Color color = getColor();
        // Multiplying by parentAlpha makes a fading parent group fade the button as well.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        batch.draw(Assets.getTexture(texturePath), getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation(),
                0, 0,
                Assets.getTexture(texturePath).getWidth(),
                Assets.getTexture(texturePath).getHeight(),
                false, false);

        // Leaves the batch tinted with the actor's own colour, without the parent alpha, for
        // whatever is drawn next.
        batch.setColor(color);

    }

    public void setAction(ClickInterface actionInterface){
        action = actionInterface;
    }

    /**
     * Gates only the touch listener. Drawing looks the same either way.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    String getTexturePath(){
        return texturePath;
    }

}
