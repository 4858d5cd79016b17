package com.jalbeza.app.pixel_art.tweenAccessors;

import com.badlogic.gdx.graphics.OrthographicCamera;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

public class TweenManagerTools {
    public static void animateCameraZoom(TweenManager tw, OrthographicCamera camera, float targetZoom, float x, float y, float duration) {
        animateCameraZoom(tw, camera, targetZoom, x, y, duration, null);
    }

    public static void animateCameraZoom(TweenManager tw, OrthographicCamera camera, float targetZoom, float x, float y, float duration, TweenCallback callback) {
        // Stops earlier tweens on the camera so a previous zoom cannot keep fighting this one.
        tw.killTarget(camera);
        Timeline animation = Timeline.createSequence();
        // The two sets pin the start at the current position and zoom. Movement and zoom then run
        // in parallel with one duration and ease.
        animation.push(Tween.set(camera, 3).target(camera.position.x, camera.position.y));
        animation.push(Tween.set(camera, 4).target(camera.zoom));
        animation.beginParallel();
        animation.push(Tween.to(camera, 3, duration).ease(TweenEquations.easeInOutQuad).target(x, y));
        animation.push(Tween.to(camera, 4, duration).ease(TweenEquations.easeInOutQuad).target(targetZoom));
        animation.end();
        // The callback belongs to the whole timeline, not to either tween.
        animation.setCallback(callback);
        animation.start(tw);
    }
}
