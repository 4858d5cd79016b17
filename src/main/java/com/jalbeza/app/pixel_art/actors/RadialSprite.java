package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * A texture region cut to a circular sector, for progress rings. The sector is split at every 45
 * degrees so each triangle ends on one side of the region's square; each triangle goes to the
 * batch as a quad with its last corner repeated.
 */
public class RadialSprite {
    private TextureRegion region;
    private float color = Color.WHITE.toFloatBits();
    private float[] vertices = new float[20 * 9];

    public RadialSprite(TextureRegion region) {
        this.region = region;
    }

    public void setColor(Color color) {
        this.color = color.toFloatBits();
    }

    /**
     * Draws the region at x,y scaled to width x height, showing angle degrees clockwise from 12
     * o'clock. 0 or less draws nothing, 360 or more draws the whole region.
     */
    public void draw(SpriteBatch batch, float x, float y, float width, float height, float angle) {
        angle = Math.min(angle, 360f);
        int count = 0;
        float start = 0;
        while (start < angle) {
            float end = Math.min(angle, (float) Math.floor(start / 45f) * 45f + 45f);
            setVertex(count, x, y, width, height, 0.5f, 0.5f);
            setEdgeVertex(count + 5, x, y, width, height, start);
            setEdgeVertex(count + 10, x, y, width, height, end);
            setEdgeVertex(count + 15, x, y, width, height, end);
            count += 20;
            start = end;
        }
        if (count > 0) {
            batch.draw(region.getTexture(), vertices, 0, count);
        }
    }

    /**
     * The point where the ray at the given clockwise angle from 12 o'clock leaves the square.
     */
    private void setEdgeVertex(int i, float x, float y, float width, float height, float angle) {
        float dx = MathUtils.sinDeg(angle);
        float dy = MathUtils.cosDeg(angle);
        float scale = 0.5f / Math.max(Math.abs(dx), Math.abs(dy));
        setVertex(i, x, y, width, height, 0.5f + dx * scale, 0.5f + dy * scale);
    }

    private void setVertex(int i, float x, float y, float width, float height, float fx, float fy) {
        vertices[i] = x + fx * width;
        vertices[i + 1] = y + fy * height;
        vertices[i + 2] = color;
        vertices[i + 3] = region.getU() + fx * (region.getU2() - region.getU());
        vertices[i + 4] = region.getV2() + fy * (region.getV() - region.getV2());
    }
}
