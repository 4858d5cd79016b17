/*
 * Exposes libGDX Sprite properties to the tween engine with the same type ids as
 * ActorTweenAccessor, except that there is no WIDTH_HEIGHT, so for example id 4 means alpha for
 * both. getValues fills the array and returns the count, and setValues reads the same slots back
 * on each update.
 */
package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.graphics.g2d.Sprite;

import aurelienribon.tweenengine.TweenAccessor;

public class SpriteTweenAccessor implements TweenAccessor<Sprite> {
    public static final int ALPHA = 4;
    public static final int POSITION_X = 1;
    public static final int POSITION_XY = 3;
    public static final int POSITION_Y = 2;
    public static final int ROTATION = 6;
    public static final int SCALE = 5;

    @Override
    public int getValues(Sprite sprite, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_X:
                returnValues[0] = sprite.getX();
                return 1;
            case POSITION_Y:
                returnValues[0] = sprite.getY();
                return 1;
            case POSITION_XY:
                returnValues[0] = sprite.getX();
                returnValues[1] = sprite.getY();
                return 2;
            case ALPHA:
                // Alpha is read from the sprite's color but written through setAlpha, so the
                // sprite's stored vertex colors change as well.
                returnValues[0] = sprite.getColor().a;
                return 1;
            case SCALE:
                // SCALE reads scaleX only, while setScale in setValues sets both axes to the
                // tweened value. A sprite at 1 by 2 tweened to 3 ends at 3 by 3.
                returnValues[0] = sprite.getScaleX();
                return 1;
            case ROTATION:
                returnValues[0] = sprite.getRotation();
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Sprite sprite, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_X:
                sprite.setX(newValues[0]);
                return;
            case POSITION_Y:
                sprite.setY(newValues[0]);
                return;
            case POSITION_XY:
                sprite.setX(newValues[0]);
                sprite.setY(newValues[1]);
                return;
            case ALPHA:
                sprite.setAlpha(newValues[0]);
                return;
            case SCALE:
                sprite.setScale(newValues[0]);
                return;
            case ROTATION:
                sprite.setRotation(newValues[0]);
                return;
            // Unknown types are ignored here, while getValues returns -1 for them.
            default:
                return;
        }
    }
}
