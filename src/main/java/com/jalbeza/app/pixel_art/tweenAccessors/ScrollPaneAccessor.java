/*
 * Lets the tween engine animate a ScrollPane either by its position or by its scroll offsets. Both
 * types carry an x and y pair, so getValues returns 2 for either.
 */
package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import aurelienribon.tweenengine.TweenAccessor;

public class ScrollPaneAccessor implements TweenAccessor<ScrollPane> {
    public static final int POSITION = 1;
    public static final int SCROLL = 2;

    @Override
    public int getValues(ScrollPane actor, int tweenType, float[] returnValues) {
        if (tweenType == POSITION) {
            returnValues[0] = actor.getX();
            returnValues[1] = actor.getY();
            return 2;
        } else if (tweenType != SCROLL) {
            // Any type other than POSITION or SCROLL reports -1 values, and setValues ignores it.
            return -1;
        } else {
            returnValues[0] = actor.getScrollX();
            returnValues[1] = actor.getScrollY();
            return 2;
        }
    }

    @Override
    public void setValues(ScrollPane actor, int tweenType, float[] newValues) {
        if (tweenType == POSITION) {
            actor.setPosition(newValues[0], newValues[1]);
        } else if (tweenType == SCROLL) {
            actor.setScrollX(newValues[0]);
            actor.setScrollY(newValues[1]);
        }
    }
}
