/*
 * A badge image actor with an optional caption wrapped to the badge width. setMonthComplete and
 * setWeekComplete switch it to their active textures. showAnimation replaces the texture in the
 * middle of an animation: the badge shrinks to nothing, the texture changes while it is invisible,
 * and it grows back before the caption returns and clickInterface runs. Bounds come from the first
 * texture and never change, so later textures are stretched to that size.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class BadgeActor extends Actor implements Const{

    private String badge;
    private BitmapFont font;
    private GlyphLayout glyphLayout;
    private boolean showText = false;
    private ClickInterface clickInterface;

    public BadgeActor(String badge, BitmapFont font, String caption, ClickInterface clickInterface){
        this.clickInterface = clickInterface;
        this.badge = badge;
        this.font = font;
        setBounds(0, 0, Assets.getTexture(badge).getWidth(), Assets.getTexture(badge).getHeight());
        // A centred origin makes the badge shrink into, and grow out of, its middle.
        setOrigin(Align.center);

        // Without a font no layout is built, and draw then skips the caption.
        if (font != null) {
            // The caption is wrapped to the badge width and centred, using the colour constant
            // from Const.
            glyphLayout = new GlyphLayout(font, caption,
                    progress,
                    getWidth(),
                    Align.center,
                    true);
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        batch.draw(Assets.getTexture(badge), getX(), getY(),
                getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation(),
                0, 0,
                Assets.getTexture(badge).getWidth(),
                Assets.getTexture(badge).getHeight(),
                false, false);

        if (showText && font != null) {
            // The caption sits a fixed 195 units above the bottom edge, whatever the badge's
            // height or current scale.
            font.draw(batch, glyphLayout, getX(), getY() + 195);
        }

        batch.setColor(color);

    }

    /**
     * Switches texture and shows the caption immediately, with no animation.
     */
    public void setMonthComplete(){
        showText = true;
        badge = "new_ui/calendar/reward_active.png";
    }

    public void setWeekComplete(){
        showText = true;
        badge = "new_ui/calendar/weekly_active_150.png";
    }

    public void showAnimation(String newBadge){
        // The caption stays hidden from the 2 s delay until the grow tween ends.
        showText = false;

        Timeline timeline = Timeline.createSequence();
        timeline.delay(2f);

        // shrink the old badge, swap the texture, then grow the new one back
        Tween shrink = Tween.to(this, ActorTweenAccessor.SCALE, 0.7f);
        shrink.ease(TweenEquations.easeOutQuart);
        shrink.target(0f);
        shrink.setCallback((type, source) -> {
            badge = newBadge;

            // The grow tween starts from the shrink callback rather than being pushed onto the
            // timeline, so it begins only after the texture swap, at scale 0.
            Tween grow = Tween.to(this, ActorTweenAccessor.SCALE, 0.5f);
            grow.ease(TweenEquations.easeOutQuint);
            grow.target(1f);
            grow.setCallback((growType, growSource) -> {
                showText = true;
                // clickInterface must be non-null by the time the badge has grown back.
                clickInterface.startAction();
            });
            grow.start(Assets.getTweenManager());

        });
        timeline.push(shrink);

        timeline.start(Assets.getTweenManager());
    }

}
