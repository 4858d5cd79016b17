/*
 * Builds camera zoom animations, and the overload without a callback delegates to the full
 * version. That version runs a sequence that first pins the camera's current position and zoom. It
 * then tweens the position toward (x, y) and the zoom toward targetZoom in parallel, over the same
 * duration, with quadratic ease-in-out.
 */
package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.graphics.OrthographicCamera;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

public class TweenManagerTools {
    public static void animateCameraZoom(TweenManager tweenManager, OrthographicCamera camera, float targetZoom, float x, float y, float duration) {
        animateCameraZoom(tweenManager, camera, targetZoom, x, y, duration, null);
    }

    public static void animateCameraZoom(TweenManager tweenManager, OrthographicCamera camera, float targetZoom, float x, float y, float duration, TweenCallback callback) {
        // Stops tweens already running on this camera, so a repeated call doesn't leave two
        // animations writing position and zoom at once.
        tweenManager.killTarget(camera);
        Timeline animation = Timeline.createSequence();
        animation.push(Tween.set(camera, CameraTweenAccessor.POSITION_XY).target(camera.position.x, camera.position.y));
        animation.push(Tween.set(camera, CameraTweenAccessor.ZOOM).target(camera.zoom));
        animation.beginParallel();
        animation.push(Tween.to(camera, CameraTweenAccessor.POSITION_XY, duration).ease(TweenEquations.easeInOutQuad).target(x, y));
        animation.push(Tween.to(camera, CameraTweenAccessor.ZOOM, duration).ease(TweenEquations.easeInOutQuad).target(targetZoom));
        animation.end();
        animation.setCallback(callback);
        animation.start(tweenManager);
    }
}
