/*
 * A full-screen scene2d actor that stretches one texture, looked up in Assets by path, over a
 * world 720 wide and 1280 divided by Game.scallingFactor high, tinted by its own color.
 */
package com.jalbeza.app.pixel_art.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;

public class Background extends Actor implements Const {

    private Texture texture;

    public Background(String texturePath) {
        setBounds(0,0, 720.0F, 1280.0F / Game.scallingFactor);
        texture = Assets.getTexture(texturePath);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // The actor's own alpha is dropped; only parentAlpha sets the opacity of the drawn
        // texture.
        batch.setColor(color.r, color.g, color.b, parentAlpha);
        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
        batch.flush();
    }
}
