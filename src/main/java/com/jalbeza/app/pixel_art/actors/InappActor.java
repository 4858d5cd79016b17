/*
 * Draws a store tile: an icon, a marker texture, an optional badge, a large count label and a
 * small caption centred below. The labels are not children, so draw paints them itself and
 * repositions them from the actor's own position each frame. A touch-up flashes the tile's alpha
 * and then runs the supplied action.
 */
package com.jalbeza.app.pixel_art.actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

public class InappActor extends Actor implements Const {

    private Texture point;
    private Texture icon;
    /**
     * Stays null when no badge path is given, and draw then skips it.
     */
    private Texture badge = null;
    private int badgeOffsetX;
    private int badgeOffsetY;
    private Label label;
    private Label labelSmall;

    public InappActor(float x, float y, String iconPath, String pointPath, String badgePath,
                      int badgeOffsetX, int badgeOffsetY,
                      int count, String textSmall,
                      ClickInterface actionInterface) {
        if (badgePath != null) {
            badge = Assets.getTexture(badgePath);
        }
        this.badgeOffsetX = badgeOffsetX;
        this.badgeOffsetY = badgeOffsetY;
        icon = Assets.getTexture(iconPath);
        point = Assets.getTexture(pointPath);
        // The actor takes the icon's pixel size, and the offsets below are measured from its
        // corner.
        setBounds(x, y, icon.getWidth(), icon.getHeight());

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = Assets.montserratBlack29;
        label = new Label(String.valueOf(count), labelStyle);
        label.setAlignment(Align.center);
        label.setWrap(true);
        // Offsets are in the same coordinates as the actor's x and y, since the label is drawn
        // directly rather than as a child.
        label.setBounds(getX() + 40, getY() + 50, icon.getWidth(), icon.getHeight());

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = Assets.arialBlack20;
        labelSmall = new Label(textSmall, labelStyleSmall);
        // After construction a label's width is its preferred width, so this centres the caption
        // on the tile, 20 units below it.
        labelSmall.setPosition(getX() + getWidth() / 2 - labelSmall.getWidth() / 2, getY() - 20);

        addListener(new ActorGestureListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Dips to 40% alpha in 0.1 s and back in 0.1 s; the action runs only after this
                // 0.2 s flash, and draw passes the alpha to the icon and labels alike.
                addAction(sequence(
                        alpha(0.4f, 0.1f),
                        alpha(1f, 0.1f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                actionInterface.startAction();
                            }
                        })
                ));
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(icon, getX(), getY() + 5);
        batch.draw(point, getX() + 70, getY() + 80);
        if (badge != null) {
            // badgeOffsetX is subtracted, so a positive value moves the badge left, while
            // badgeOffsetY moves it up.
            batch.draw(badge, getX() - badgeOffsetX, getY() + badgeOffsetY);
        }
        label.draw(batch, color.a * parentAlpha);
        // Repositioning after drawing means that when the actor moves, the labels follow one frame
        // later.
        label.setBounds(getX() + 40, getY() + 50, icon.getWidth(), icon.getHeight());
        labelSmall.draw(batch, color.a * parentAlpha);
        labelSmall.setPosition(getX() + getWidth() / 2 - labelSmall.getWidth() / 2, getY() - 20);
        // Leaves the batch at the actor's colour without the parent alpha.
        batch.setColor(color);
    }

}
