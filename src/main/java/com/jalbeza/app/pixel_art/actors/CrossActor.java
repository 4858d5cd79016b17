/*
 * Draws one palette entry: a tinted circle with its character label, a radial progress ring while
 * checked, and a check mark that bounces in once done. updateProgress turns a remaining-cell count
 * into the ring's sweep angle. setDone starts the check-mark tween and, when the actor sits on a
 * stage, a pooled star particle at its stage position. The constructor sets font, color and
 * character before init, which needs all three.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.tweenAccessors.ActorTweenAccessor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

public class CrossActor extends Actor {
    private int id;
    private String character;

    private Color color;

    private Sprite circleSprite;
    private RadialSprite checkedTexture;
    private Texture circleBackground;

    private BitmapFont font;
    private GlyphLayout glyphLayout;

    private ActorImage isDoneActor;

    private boolean isChecked = false;
    private boolean isDone = false;

    /**
     * Stored as a float so the division in updateProgress is floating-point rather than integer.
     */
    private float allCells;
    /**
     * Starts at the same 0.01 lower bound that updateProgress clamps to.
     */
    private float angle = 0.01f;

    private ParticleEffectPool.PooledEffect particle;
    private Vector2 stagePosition;

    private boolean addEffect = true;

    public CrossActor(int id, String character, Color color, BitmapFont font, int cells) {
        this.id = id;
        this.character = character;
        this.color = color;
        this.font = font;
        this.allCells = cells;

        // Changes the color of the passed BitmapFont object itself, so anything else drawing with
        // that same font also draws white.
        this.font.setColor(Color.WHITE);
        init();
    }

    private void doneAnimation() {
        Timeline sequence = Timeline.createSequence();
        // Snaps the check mark to scale 0, then bounces it to scale 1 over 0.5 s on the shared
        // tween manager.
        Tween startTween = Tween.set(isDoneActor, ActorTweenAccessor.SCALE);
        startTween.target(0);
        sequence.push(startTween);
        Tween endTween = Tween.to(isDoneActor, ActorTweenAccessor.SCALE, 0.5f);
        endTween.ease(TweenEquations.easeOutBounce);
        endTween.target(1);
        sequence.push(endTween);
        sequence.start(Assets.getTweenManager());
    }

    private void showEffect(float x, float y) {
        // Adds the shared particle container to this actor's stage on first use. setDone only
        // calls this when the parent has a stage, so getStage() is non-null here.
        if (Assets.particleContainerStarsWhite.getStage() == null)
            getStage().addActor(Assets.particleContainerStarsWhite);

        this.particle = Assets.particleContainerStarsWhite.obtainEffect();
        this.particle.setPosition(x, y);
        this.particle.start();
    }

    public void draw(Batch batch, float parentAlpha) {

        circleSprite.draw(batch);
        circleSprite.setPosition(getX() + getWidth() / 2 - circleSprite.getWidth() / 2, getY() + 2f);

        // Centers the character horizontally using the measured glyph width, with its baseline 50
        // px above the actor's y.
        font.draw(batch, glyphLayout, getX() + getWidth() / 2 - glyphLayout.width / 2, getY() + 50);

        if (isChecked) {
            batch.draw(circleBackground, getX() + getWidth() / 2 - circleBackground.getWidth() / 2, getY());
            // The cast requires the batch passed to draw to be a SpriteBatch. With angle 270 the
            // ring is drawn with 360 - 270 = 90, in an 80x80 area.
            checkedTexture.draw((SpriteBatch) batch, getX() + getWidth() / 2 - circleBackground.getWidth() / 2, getY(), 80, 80, 360f - this.angle);
        }

        if (isDone) {
            isDoneActor.draw(batch, parentAlpha);
            isDoneActor.setPosition(getX() + 15, getY() + 10);
        }
    }

    @Override
    public Color getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public void init() {
        this.circleSprite = new Sprite(Assets.getTexture("new_ui/color_circle.png"));
        this.circleSprite.setColor(color);

        this.checkedTexture = new RadialSprite(new TextureRegion(Assets.getTexture("new_ui/circle.png")));
        this.circleBackground = Assets.getTexture("new_ui/circleBack.png");

        this.isDoneActor = new ActorImage("new_ui/checked.png", getX() + 15, getY() + 10);
        this.isDoneActor.setScale(0f);

        glyphLayout = new GlyphLayout();
        this.glyphLayout.setText(font, character);

        // The actor is 6 px wider than the circle sprite and exactly as tall.
        this.setBounds(getX(), getY(), this.circleSprite.getWidth() + 6, this.circleSprite.getHeight());
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDone(boolean done) {
        this.isDone = done;
        doneAnimation();

        if (getParent() != null && getParent().getStage() != null) {
            // getX and getY are relative to the parent, so the point 40 px right and up from the
            // actor's origin is converted through the parent into stage coordinates.
            stagePosition = this.getParent().localToStageCoordinates(new Vector2(this.getX() + 40, this.getY() + 40));
            Gdx.app.log("position", stagePosition.x + " " + stagePosition.y);
            showEffect(stagePosition.x, stagePosition.y);
        }
    }

    /**
     * Example: with 200 cells and current 50, (200 - 50) / 200 * 360 = 270. current 0 gives 360,
     * clamped to 359.99, and current at or above allCells gives 0 or less, clamped to 0.01.
     */
    public void updateProgress(int current) {
        angle = (allCells - current) / allCells * 360f;
        angle = MathUtils.clamp(angle, 0.01f, 359.99f);
    }


}
