/*
 * Draws an image obtained through Assets.getTextureExternal. It is sized either from that texture
 * or from explicit bounds, and it rotates and scales about its centre. When the lookup returns
 * null the actor draws nothing, but it still keeps its bounds and colour.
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
public class ActorImageExternal extends Actor implements Const {

    public String texturePath;
    private boolean state = false;

    public ActorImageExternal(String texturePath, float x, float y){
        this.texturePath = texturePath;
        setBounds(x, y, Assets.getTextureExternal(texturePath).getWidth(), Assets.getTextureExternal(texturePath).getHeight());
        setOrigin(getWidth()/2, getHeight()/2);
    }

    /**
     * Unlike the first constructor, this one never reads the texture, so its size comes only from
     * the arguments.
     */
    public ActorImageExternal(String texturePath, float x, float y, float width, float height){
        this.texturePath = texturePath;
        setBounds(x, y, width, height);
        setOrigin(getWidth()/2, getHeight()/2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // A null texture skips the draw, but the batch colour is still set and then reset.
        if (Assets.getTextureExternal(texturePath) != null){

            // The source rectangle covers the texture's full pixel size, so the whole image is
            // stretched into the actor's bounds.
            batch.draw(Assets.getTextureExternal(texturePath), getX(), getY(),
                    getWidth()/2, getHeight()/2,
                    getWidth(), getHeight(),
                    getScaleX(), getScaleY(),
                    getRotation(),
                    0, 0,
                    Assets.getTextureExternal(texturePath).getWidth(),
                    Assets.getTextureExternal(texturePath).getHeight(),
                    false, false);

        }

        batch.setColor(color);

    }

    protected String getTexturePath(){
        return texturePath;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Later draws look up the new path. The bounds stay at their earlier size.
     */
    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }
}
