/*
 * Orthographic camera whose visible area is fitted to a portrait 720×1280 or landscape 1280×720
 * virtual resolution, with an optional fractional origin as anchor. resize picks the orientation
 * from the window shape. updateViewport then passes the fitted width and height from
 * VirtualViewport to setToOrtho, which calls the overridden update. update rebuilds every matrix
 * itself so that the origin shift reaches the projection.
 */
package com.jalbeza.app.pixel_art.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.jalbeza.app.pixel_art.Const;

public class OrthoCamera extends OrthographicCamera implements Const
{
    VirtualViewport virtualViewport;
    /**
     * Anchor given as fractions of the viewport; (0, 0) keeps the projection centred on position.
     */
    Vector2 origin = new Vector2();
    /**
     * Point last passed to setPosition, before the origin shift.
     */
    Vector2 pos = new Vector2();
    /**
     * Scratch vector reused by update for the look-at target, so no vector is allocated per frame.
     */
    Vector3 tmp = new Vector3();

    public OrthoCamera()
    {
        this(new VirtualViewport(720, 1280));
    }

    public OrthoCamera(VirtualViewport virtualViewport)
    {
        this(virtualViewport, 0f, 0f);
    }

    public OrthoCamera(VirtualViewport virtualViewport, float originX, float originY)
    {
        this.virtualViewport = virtualViewport;
        origin.set(originX, originY);
    }

    public Vector2 getPos()
    {
        return pos;
    }

    public void setPosition(float x, float y)
    {
        // With origin (0.5, 0.5) and a 720×1280 viewport, setPosition(400, 700) puts the camera at
        // (40, 60).
        position.set(x - viewportWidth * origin.x, y - viewportHeight * origin.y, 0);
        pos.set(x, y);
    }

    public void resize()
    {
        // A window taller than it is wide selects portrait; a square window selects landscape.
        setVirtualViewport(Gdx.graphics.getHeight() > Gdx.graphics.getWidth() ? new VirtualViewport(720, 1280) : new VirtualViewport(1280, 720));
        updateViewport();
    }

    public void setVirtualViewport(VirtualViewport virtualViewport)
    {
        this.virtualViewport = virtualViewport;
    }

    public Vector2 unprojectCoordinates(float x, float y)
    {
        // unproject turns window pixels, with y pointing down, into world units.
        Vector3 loc = new Vector3(x, y, 0);
        unproject(loc);
        return new Vector2(loc.x, loc.y);
    }

    @Override
    public void update()
    {
        // Each edge is half the zoomed viewport around position, shifted by the virtual size times
        // origin.
        float projLeft = -viewportWidth * zoom / 2 + virtualViewport.getVirtualWidth() * origin.x;
        float projRight = viewportWidth * zoom / 2 + virtualViewport.getVirtualWidth() * origin.x;
        float projTop = viewportHeight * zoom / 2 + virtualViewport.getVirtualHeight() * origin.y;
        float projBottom = -viewportHeight * zoom / 2 + virtualViewport.getVirtualHeight() * origin.y;
        // Absolute values keep the near and far planes positive whatever sign they were given.
        float camNearAbs = Math.abs(near);
        float camFarAbs = Math.abs(far);
        projection.setToOrtho(projLeft, projRight, projBottom, projTop, camNearAbs, camFarAbs);
        view.setToLookAt(position, tmp.set(position).add(direction), up);
        combined.set(projection);
        // Projection times view gives the combined matrix, and its inverse feeds unproject and the
        // frustum.
        Matrix4.mul(combined.val, view.val);
        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }

    public void updateViewport()
    {
        // setToOrtho also recentres position on half the new size, replacing any position set
        // earlier.
        setToOrtho(false, virtualViewport.getWidth(), virtualViewport.getHeight());
    }
}
