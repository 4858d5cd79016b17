/*
 * Maps integer tween types to libGDX Actor properties so the Universal Tween Engine can read and
 * animate them. getValues copies the current values into the engine's array and returns how many
 * it filled. setValues writes the interpolated values back into the same slots, so a tween's start
 * values and its updates line up.
 */
package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.scenes.scene2d.Actor;

import aurelienribon.tweenengine.TweenAccessor;

public class ActorTweenAccessor implements TweenAccessor<Actor> {
    /**
     * Callers pass these ids to Tween.to or Tween.set. They run from 1 to 7, and POSITION_XY and
     * WIDTH_HEIGHT use both array slots, x or width in slot 0 and y or height in slot 1.
     */
    public static final int ALPHA = 4;
    public static final int POSITION_X = 1;
    public static final int POSITION_XY = 3;
    public static final int POSITION_Y = 2;
    public static final int ROTATION = 6;
    public static final int SCALE = 5;
    public static final int WIDTH_HEIGHT = 7;

    @Override
    public int getValues(Actor actor, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X:
                returnValues[0] = actor.getX();
                return 1;
            case POSITION_Y:
                returnValues[0] = actor.getY();
                return 1;
            case POSITION_XY:
                returnValues[0] = actor.getX();
                returnValues[1] = actor.getY();
                return 2;
            case ALPHA:
                returnValues[0] = actor.getColor().a;
                return 1;
            case SCALE:
                // Only scaleX is read, but setValues applies the value to both axes through
                // setScale. An actor scaled 1 by 2 and tweened to 3 therefore ends at 3 by 3.
                returnValues[0] = actor.getScaleX();
                return 1;
            case ROTATION:
                returnValues[0] = actor.getRotation();
                return 1;
            case WIDTH_HEIGHT:
                returnValues[0] = actor.getWidth();
                returnValues[1] = actor.getHeight();
                return 2;
            default:
                // Unknown types report -1 values here, while setValues leaves the actor untouched
                // for them.
                return -1;
        }
    }

    @Override
    public void setValues(Actor actor, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                actor.setX(newValues[0]);
                return;
            case POSITION_Y:
                actor.setY(newValues[0]);
                return;
            case POSITION_XY:
                actor.setX(newValues[0]);
                actor.setY(newValues[1]);
                return;
            case ALPHA:
                // Alpha is changed by writing the field of the Color that getColor returns, so the
                // actor's own tint is updated in place.
                actor.getColor().a = newValues[0];
                return;
            case SCALE:
                actor.setScale(newValues[0]);
                return;
            case ROTATION:
                actor.setRotation(newValues[0]);
                return;
            case WIDTH_HEIGHT:
                actor.setWidth(newValues[0]);
                actor.setHeight(newValues[1]);
                return;
            default:
                return;
        }
    }
}
