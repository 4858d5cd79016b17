package com.jalbeza.app.pixel_art.camera;

/**
 * Snaps a world value so that it falls on a whole screen pixel.
 */
public class RoundTo
{
    public static float RoundToNearest(float value, float pixelsPerUnit)
    {
        return Math.round(value * pixelsPerUnit) / pixelsPerUnit;
    }
}
