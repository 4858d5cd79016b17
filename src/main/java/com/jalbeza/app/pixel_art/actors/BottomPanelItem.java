/*
 * A bottom-bar item that draws an icon texture raised 10 units, with a caption below it. It runs
 * its ClickInterface on every touch release, with no press animation, no timing check and no way
 * to disable input. setActive is purely visual: it tweens the item up to 1.5 scale or back to 1.
 * The caption font is Assets.robotoBold28 unless replaced, and its layout is remeasured whenever
 * the font or text changes.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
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

public class BottomPanelItem extends Actor implements Const{

    private BitmapFont font;
    private String stringToDraw;
    private GlyphLayout glyphLayout;
    private float alpha = 1;
    private String texturePath;

    public BottomPanelItem(String texturePath, float x, float y, String stringToDraw, ClickInterface actionInterface){
        setBounds(x, y, Assets.getTexture(texturePath).getWidth(), Assets.getTexture(texturePath).getHeight());
        // The y argument itself becomes the vertical origin in local space, not half the height.
        // An item at y 0 pivots on its bottom edge, while one at y 20 pivots 20 units above it.
        setOrigin(getWidth()/2, y);
        init(texturePath, stringToDraw, actionInterface);
    }

    private void init(String texturePath, String stringToDraw, ClickInterface actionInterface){
        this.texturePath = texturePath;
        this.font = Assets.robotoBold28;
        this.stringToDraw = stringToDraw;
        glyphLayout = new GlyphLayout(font, stringToDraw);

        // Nothing is checked first: each touchUp the listener receives fires the action and may
        // vibrate.
        addListener(new ActorGestureListener(){
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // actionInterface is captured by the listener and must not be null.
                actionInterface.startAction();

                if (prefs.getBoolean("vibration", true)) {
                    Gdx.app.getInput().vibrate(30);
                }
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Actor.draw in scene2d draws nothing, so everything visible comes from the calls below.
        super.draw(batch, parentAlpha);

        Color color = font.getColor();
        float actorAlpha = getColor().a;
        float fontAlpha = font.getColor().a;

        // The icon uses the batch's current colour, which this method never sets, and sits 10
        // units above the actor's y.
        batch.draw(Assets.getTexture(texturePath), getX(), getY()+10,
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation(),
                0, 0,
                Assets.getTexture(texturePath).getWidth(),
                Assets.getTexture(texturePath).getHeight(),
                false, false);

        // alpha is only ever 1 here, so only the actor's alpha fades the caption.
        font.setColor(color.r, color.g, color.b, actorAlpha * alpha);

        // Horizontal centring matches the text buttons. The top of the text is at y + h/2 - H/4 +
        // 6, where h is the text height and H the item height: an 80-high item with 20-high text
        // gives 10 - 20 + 6 = -4, just below the actor's bottom edge.
        font.draw(batch, stringToDraw,
                getX()+getWidth()/2-glyphLayout.width/2,
                getY()+glyphLayout.height/2-getHeight()/4+6,
                glyphLayout.width, Align.center, true);

        // Puts back the shared font's original alpha.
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

    /**
     * Both branches tween from the current scale over 0.25 s about the constructor's origin. Touch
     * handling is not affected.
     */
    public void setActive(boolean active){
        if (active){
            Timeline timeline = Timeline.createSequence();
            Tween set = Tween.set(this, ActorTweenAccessor.SCALE);
            set.target(getScaleX());
            timeline.push(set);
            Tween scale = Tween.to(this, ActorTweenAccessor.SCALE, 0.25f);
            scale.ease(TweenEquations.easeOutQuint);
            scale.target(1.5f);
            timeline.push(scale);
            timeline.start(Assets.getTweenManager());
        } else {
            Timeline timeline = Timeline.createSequence();
            Tween set = Tween.set(this, ActorTweenAccessor.SCALE);
            set.target(getScaleX());
            timeline.push(set);
            Tween scale = Tween.to(this, ActorTweenAccessor.SCALE, 0.25f);
            scale.ease(TweenEquations.easeOutQuint);
            scale.target(1f);
            timeline.push(scale);
            timeline.start(Assets.getTweenManager());
        }
    }

}
