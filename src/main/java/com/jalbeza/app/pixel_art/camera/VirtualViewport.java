/*
 * Fits a fixed virtual resolution to the screen shape by keeping one virtual side and stretching
 * the other to the screen's aspect ratio. Screens wider than the virtual ratio, or within 0.01 of
 * it, keep the virtual height and widen. Narrower screens keep the virtual width and grow taller.
 * The no-argument getters read the current window size from Gdx.graphics.
 */
package com.jalbeza.app.pixel_art.camera;

import com.badlogic.gdx.Gdx;

public class VirtualViewport
{
    float virtualHeight;
    float virtualWidth;

    public VirtualViewport(float virtualWidth, float virtualHeight)
    {
        this(virtualWidth, virtualHeight, false);
    }

    public VirtualViewport(float virtualWidth, float virtualHeight, boolean fitLandscapeOrPortrait)
    {
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;
    }

    public float getHeight()
    {
        return getHeight(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public float getHeight(float screenWidth, float screenHeight)
    {
        float virtualAspectRatio = virtualWidth / virtualHeight;
        float screenAspectRatio = screenWidth / screenHeight;
        // Virtual 720×1280 (ratio 0.5625) on a 1080×2340 screen (ratio about 0.4615): the screen
        // is narrower, so the height becomes 720 / 0.4615 ≈ 1560.
        if (screenAspectRatio > virtualAspectRatio || Math.abs(screenAspectRatio - virtualAspectRatio) < 0.01f)
        {
            return virtualHeight;
        }
        return virtualWidth / screenAspectRatio;
    }

    public float getVirtualHeight()
    {
        return virtualHeight;
    }

    public float getVirtualWidth()
    {
        return virtualWidth;
    }

    public float getWidth()
    {
        return getWidth(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public float getWidth(float screenWidth, float screenHeight)
    {
        float virtualAspectRatio = virtualWidth / virtualHeight;
        float screenAspectRatio = screenWidth / screenHeight;
        // On a 1440×2560 screen the ratios match, so the width is 1280 × 0.5625 = 720 and the
        // virtual size comes back unchanged.
        if (screenAspectRatio > virtualAspectRatio || Math.abs(screenAspectRatio - virtualAspectRatio) < 0.01f)
        {
            return virtualHeight * screenAspectRatio;
        }
        return virtualWidth;
    }
}
