/*
 * A non-interactive actor that draws a texture from Assets, looked up by path. The texture is
 * shown either at its natural pixel size or stretched to the given bounds, and it is tinted by the
 * actor colour and the parent alpha.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;

/**
 * Actor для отображения изображения, переданного непосредственно в конструкторе
 */
public class ActorImage extends Actor implements Const {

    public String texturePath;
    private boolean state = false;

    public ActorImage(String texturePath, float x, float y){
        this.texturePath = texturePath;
        setBounds(x, y, Assets.getTexture(texturePath).getWidth(), Assets.getTexture(texturePath).getHeight());
        setOrigin(getWidth()/2, getHeight()/2);
    }

    public ActorImage(String texturePath, float x, float y, float width, float height){
        this.texturePath = texturePath;
        setBounds(x, y, width, height);
        setOrigin(getWidth()/2, getHeight()/2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Rotation and scale pivot on a centre computed here rather than on getOriginX/Y, so a
        // later setOrigin call does not move the pivot.
        batch.draw(Assets.getTexture(texturePath), getX(), getY(),
                getWidth()/2, getHeight()/2,
                getWidth(), getHeight(),
                getScaleX(), getScaleY(),
                getRotation(),
                0, 0,
                Assets.getTexture(texturePath).getWidth(),
                Assets.getTexture(texturePath).getHeight(),
                false, false);

        batch.setColor(color);

    }

    protected String getTexturePath(){
        return texturePath;
    }

    /**
     * The state flag is only stored for callers. draw never reads it.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * The new path is resolved on the next draw. The bounds keep the size set at construction.
     */
    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }
}
