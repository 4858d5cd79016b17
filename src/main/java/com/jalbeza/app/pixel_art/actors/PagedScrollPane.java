/*
 * Lays pages side by side in one Table inside a ScrollPane. act watches for the end of a pan, drag
 * or fling and then snaps to a page start. setPage tweens the scroll to a chosen page on the
 * shared tween manager and records it as active when the tween ends, while setPageImmediately
 * jumps and records it at once. Both post an EventScreenName for the page through the default
 * EventBus, and width and spacing changes are pushed into every existing cell.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.events.EventScreenName;
import com.jalbeza.app.pixel_art.tweenAccessors.ScrollPaneAccessor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import org.greenrobot.eventbus.EventBus;

public class PagedScrollPane extends ScrollPane {

    private float pageSpacing;
    private Table content;
    /**
     * True once a gesture has been seen, so the snap runs only on the first frame after it stops.
     */
    private boolean wasPanDragFling = false;
    /**
     * Set by setPage only after its tween completes, and not changed by snapping.
     */
    private int activePageId = 0;

    public PagedScrollPane() {
        // A null widget is passed because setup then installs the content table through
        // super.setWidget, which bypasses this class's throwing override.
        super(null);
        setup();
    }

    public PagedScrollPane(Skin skin) {
        super(null, skin);
        setup();
    }

    public PagedScrollPane(Skin skin, String styleName) {
        super(null, skin, styleName);
        setup();
    }

    public PagedScrollPane(Actor widget, ScrollPaneStyle style) {
        super(null, style);
        setup();
    }

    private void changeTabAnimation(float x, int currentTab) {
        // Tweens the scroll to x with y held at 0.
        Tween.to(this, ScrollPaneAccessor.SCROLL, 0.3f)
                .target(x, 0f)
                .ease(TweenEquations.easeOutCubic)
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Set on completion, so getActivePageId still returns the old page during
                        // the 0.3 s animation.
                        activePageId = currentTab;
                    }
                })
                .start(Assets.getTweenManager());
    }

    // Snaps the scroll position to the start of the page under the current offset
    private void scrollToPage() {
        float scrollX = getScrollX();
        float maxX = getMaxX();
        // At either end of the range the pane is left where it is.
        if (scrollX >= maxX || scrollX <= 0) {
            return;
        }
        Array<Actor> actors = content.getChildren();
        if (actors.size > 0) {
            float pageX = 0;
            float pageWidth = 0;
            for (Actor actor : actors) {
                pageX = actor.getX();
                pageWidth = actor.getWidth();
                // Stops at the first page whose midpoint lies past scrollX; if none does, the last
                // page is used. For example, with 720-wide pages 50 apart at x 0 and 770, scrollX
                // 300 is below 360 and snaps to 0, while 400 is not but is below 770 + 360, so it
                // snaps to 770.
                if (scrollX < (pageX + pageWidth * 0.5)) {
                    break;
                }
            }
            // The clamp makes a page start beyond the scroll range settle at maxX.
            setScrollX(MathUtils.clamp(pageX, 0, maxX));
        }
    }

    private void setup() {
        content = new Table();
        // Pages are 50 units apart until setPageSpacing changes it.
        content.defaults().space(50f);
        super.setWidget(content);
    }

    @Override
    public void act(float delta) {
        // super.act runs first so the pan, drag and fling states reflect this frame.
        super.act(delta);
        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }
    }

    public void addPage(Actor pageActor) {
        // Fixed 720 width until setWidth overrides it for all cells.
        content.add(pageActor).width(720f).expand().fill();
    }

    public void addPages(Actor... pageActors) {
        for (Actor actor : pageActors) {
            // These cells get no set width, so they keep their actors' own width.
            content.add(actor).expandY().fillY();
        }
    }

    public int getActivePageId() {
        return activePageId;
    }

    public void sendScreenNameLog(int activePageId) {
        EventScreenName.ScreenName screenName = EventScreenName.ScreenName.All;
        // Ids outside 0 to 3 fall back to All.
        switch (activePageId) {
            case 0:
                screenName = EventScreenName.ScreenName.All;
                break;
            case 1:
                screenName = EventScreenName.ScreenName.Daily;
                break;
            case 2:
                screenName = EventScreenName.ScreenName.MyWorks;
                break;
            case 3:
                screenName = EventScreenName.ScreenName.Search;
                break;
        }
        EventBus.getDefault().post(new EventScreenName(screenName, PagedScrollPane.class));
    }

    public void setActivePageId(int activePageId) {
        this.activePageId = activePageId;
    }

    public void setPage(int page) {
        Array<Actor> actors = content.getChildren();
        // The page start is read from the content table's layout; Array.get throws for an index
        // out of range.
        float pageX = actors.get(page).getX();
        sendScreenNameLog(page);
        changeTabAnimation(pageX, page);
    }

    public void setPageImmediately(int page) {
        Array<Actor> actors = content.getChildren();
        float pageX = actors.get(page).getX();
        this.activePageId = page;
        sendScreenNameLog(page);
        setScrollX(pageX);
    }

    public void setPageSpacing(float pageSpacing) {
        // content is still null if this runs before setup.
        if (content != null) {
            // Defaults cover pages added later, the loop updates those already added, and
            // invalidate lays them out again.
            content.defaults().space(pageSpacing);
            for (Cell cell : content.getCells()) {
                cell.space(pageSpacing);
            }
            content.invalidate();
        }
    }

    @Override
    public void setWidget(Actor widget) {
        throw new UnsupportedOperationException("Use PagedScrollPane#addPage.");
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if (content != null) {
            for (Cell cell : content.getCells()) {
                // Each page cell takes the pane's width, so one page fills the viewport.
                cell.width(width);
            }
            content.invalidate();
        }
    }
}
