/*
 * Lets the tween engine read and write an OrthographicCamera's position and zoom. getValues fills
 * returnValues and returns how many slots it wrote: 2 for POSITION_XY and 1 for ZOOM. setValues
 * reads back the same slots.
 */
package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.graphics.OrthographicCamera;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Types as TweenManagerTools uses them: 3 = position x,y and 4 = zoom. The camera is not updated
 * here; its screen calls camera.update() every frame.
 */
public class CameraTweenAccessor implements TweenAccessor<OrthographicCamera> {
    public static final int POSITION_XY = 3;
    public static final int ZOOM = 4;

    @Override
    public int getValues(OrthographicCamera camera, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION_XY:
                returnValues[0] = camera.position.x;
                returnValues[1] = camera.position.y;
                return 2;
            case ZOOM:
                returnValues[0] = camera.zoom;
                return 1;
            default:
                // Unknown types return -1, and setValues ignores them, leaving the camera
                // unchanged.
                return -1;
        }
    }

    @Override
    public void setValues(OrthographicCamera camera, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION_XY:
                // Only x and y change; position.z keeps its value.
                camera.position.x = newValues[0];
                camera.position.y = newValues[1];
                return;
            case ZOOM:
                camera.zoom = newValues[0];
                return;
            default:
                return;
        }
    }
}
