package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;

/**
 * A custom paged scroll pane that can be scrolled per page.
 */

public class PagedScrollPaneCalendar extends ScrollPane {

  private Table content;
  private boolean wasPanDragFling = false;
  private int activePageId = 0;

  /**
   * Create scroll pane without a skin
   */
  public PagedScrollPaneCalendar() {
    super(null);
    setup();
  }

  /**
   * Create scroll pane with skin
   * @param skin
   */
  public PagedScrollPaneCalendar(Skin skin) {
    super(null, skin);
    setup();
  }

  /**
   * Create scroll pane with a skin that has a named scroll pane style
   * @param skin
   * @param styleName
   */
  public PagedScrollPaneCalendar(Skin skin, String styleName) {
    super(null, skin, styleName);
    setup();
  }

  /**
   * Create scroll pane with a style
   * @param widget
   * @param style
   */
  public PagedScrollPaneCalendar(Actor widget, ScrollPane.ScrollPaneStyle style) {
    super(null, style);
    setup();
  }

  /**
   * Create the content table holding the pages.
   */
  private void setup() {
    content = new Table();
    super.setActor(content);
  }

  /**
   * Add page to scroll pane
   * @param actor
   */
  public void addPage(Actor actor) {
    content.add(actor).width(720).expand().fill();
  }


  /**
   * Add pages to scroll pane
   * @param actors
   */
  public void addPages(Actor... actors) {
    for(Actor actor : actors) {
      content.add(actor).expandY().fillY();
    }
  }

  public int getActivePageId() {
    return activePageId;
  }

  public int getLastPageId() {
    // Returns -1 when no pages have been added.
    return content.getChildren().size - 1;
  }

  /**
   * If user has finished touching page, scroll to the closest page.
   */
  public void scrollToPage(ClickInterface clickInterface) {
    // Snaps to the page whose centre lies past the current scroll position, at either edge too.
    final float scrollPaneWidth = this.getWidth();
    final float scrollX = this.getScrollX();
    final float maxX = this.getMaxX();

    // If no content, don't scroll
    Array<Actor> children = content.getChildren();
    if (content.getChildren().size <= 0) return;

    // Find page that has crossed halfway point & scroll to it
    float pageX = 0f, pageWidth = 0f;
    // Stops at the first page whose centre is right of scrollX. If none is, pageX and pageWidth
    // keep the last page's values, so the last page is chosen.
    for (Actor child : children) {
      pageX = child.getX();
      pageWidth = child.getWidth();
      double pageCenter = pageX + (pageWidth * 0.5d);
      if (scrollX < pageCenter) break;
    }


    // Centres the chosen page in the viewport, kept within 0..maxX. For example, a page at x=720
    // with width 720 in a 720-wide pane gives scrollX 720.
    setScrollX(MathUtils.clamp(pageX - (scrollPaneWidth - pageWidth) / 2, 0, maxX));

    // The index comes from the page's position divided by its width. For example, x=1440 and width
    // 720 give page 2.
    activePageId = (int) (pageX/pageWidth);

    if(clickInterface != null) clickInterface.startAction();
  }

  public void setPageImmediately(int page) {
    // page must be a valid child index; Array.get throws for an index outside 0..size-1.
    Actor pageActor = content.getChildren().get(page);
    float x = pageActor.getX();
    activePageId = page;
    // Scrolls to the page's left edge without centring or snapping, and does not call any
    // listener.
    setScrollX(x);
  }

  /**
   * Set the space between pages. Preferable to this over Table.defaults().space().
   * @param pageSpacing
   */
  public void setPageSpacing(float pageSpacing) {
    if (content != null) {
      content.defaults().space(pageSpacing);
      for (Cell cell : content.getCells()) {
        cell.space(pageSpacing);
      }
      content.invalidate();
    }
  }

  /**
   * Set the width of the scroll pane. Preferable to this over Table.defaults().width().
   * @param width in pixels
   */
  public void setWidth(float width) {
    super.setWidth(width);
    // Guards calls made before setup() has created content.
    if (content != null) {
      for (Cell cell : content.getCells()) {
        // Gives every existing page cell the pane's width, so one page fills the viewport.
        cell.width(width);
      }
      content.invalidate();
    }
  }

}
