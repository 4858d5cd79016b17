/*
 * Builds a full-screen window that shows daily paintings as a pageable calendar, with one page per
 * month. createCalendar() must be called after construction. It walks the painting list and calls
 * createMonth whenever the month changes; each page gets a gift image, a month header, a row of
 * weekday initials and a grid of day cells. The last month is then padded with gray trailing days.
 * Each day cell is a CalendarDayActor whose progress comes from preferences or MapData and whose
 * thumbnail is loaded from the external download folder or downloaded. The shared calendar field
 * carries dates between these steps, taps go to the click interface, and the first draw scrolls to
 * the current month's page.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.data.MapData;
import com.jalbeza.app.pixel_art.listeners.CalendarDayClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadIconListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarWindow extends Window implements Const{
    private CalendarDayClickInterface calendarDayClickInterface;
    private List<DownloadableContentData> dailyPaintingsList;
    private MapData mapData;
    private  Label.LabelStyle blackStyle,grayStyle;
    /**
     * Month (0-based Calendar.MONTH) and year of the page being built; -1 means no page has been
     * built yet.
     */
    private int currentMonth = -1, currentYear = -1;
    /**
     * Day grid of the most recently built month; completeMonth appends to it, so it must run after
     * the createMonth calls.
     */
    private Table tabMonthDays;
    /**
     * Page index of the page whose month matches the device's current month, jumped to on first
     * draw; stays 0 if none matches.
     */
    private int currentMonthId = 0;
    /**
     * checkEmptyDays stays true until the first painted day of a month has been padded to its
     * weekday column; createCalendar is a one-shot flag for the first-draw page jump, distinct
     * from the method of the same name.
     */
    private boolean checkEmptyDays = true, createCalendar = true;
    /**
     * Shared working calendar using the default locale's first day of week; createCalendar moves
     * it to each painting's date, and createMonth and completeMonth read that state.
     */
    private Calendar calendar;
    private PagedScrollPaneCalendar paneCalendar;


    public CalendarWindow(List<DownloadableContentData> dailyPaintingsList,MapData mapData,CalendarDayClickInterface calendarDayClickInterface) {
        super("", Assets.skin);
        this.dailyPaintingsList = dailyPaintingsList;
        this.mapData = mapData;
        this.calendarDayClickInterface = calendarDayClickInterface;
        initSettingsTable();
    }

    /**
     * Looks for the thumbnail file in the external download folder, named by the last path segment
     * of the thumb URL, the same name getThumbNameFromUrl yields.
     */
    private boolean checkIsTemplateThumbDownloaded(DownloadableContentData calendarPainting) {
        return Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + calendarPainting.getThumbUrl().substring(calendarPainting.getThumbUrl().lastIndexOf("/") + 1));
    }

    /**
     * Returns true after setting a thumb. When a texture loads from the downloaded file, the
     * started-thumbnail variant is preferred if it exists; otherwise the started variant alone is
     * used. Returns false when neither is available, leaving the actor's thumb untouched.
     */
    private boolean checkThumbExistsAndSetAsIcon(final CalendarDayActor calendarDayActor){
        String thumbName = getThumbNameFromUrl(calendarDayActor.getTemplate());
        Texture thumb = Assets.getTextureExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/"+thumbName);
        if(thumb != null){
            calendarDayActor.setThumb(Assets.isThumbnailsStartedExist(getThumbNameFromUrl(calendarDayActor.getTemplate())) == true ? Assets.getTextureExternal(Assets.getThumbnailsPath(thumbName,true)) : thumb);
            return true;
        }
        else if(Assets.isThumbnailsStartedExist(getThumbNameFromUrl(calendarDayActor.getTemplate())) == true){
            calendarDayActor.setThumb(Assets.getTextureExternal(Assets.getThumbnailsPath(thumbName,true)));
            return true;
        }
        return false;
    }

    /**
     * Advances past the last painted day and appends gray, non-clickable cells numbered with the
     * following days, so the final grid reaches the month's end; the loop bound is re-read from
     * the calendar as it advances.
     */
    private void completeMonth(){
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Label dayText;
        for(int i = calendar.get(Calendar.DAY_OF_MONTH); i <=  calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++){
            dayText = new Label(""+ calendar.get(Calendar.DAY_OF_MONTH),grayStyle);
            dayText.setAlignment(Align.center);
            dayText.setWrap(true);
            Container<Label> dayContainer = new Container<Label>(dayText).center().width(70).height(70);
            // Same week-end test as createMonth: with Sunday as the first day, (1 + 5) % 7 + 1 =
            // 7, Saturday, ends the row.
            if(calendar.get(Calendar.DAY_OF_WEEK) == (calendar.getFirstDayOfWeek() + 5) % 7 + 1)
                tabMonthDays.add(dayContainer).expand().fill().row();
            else
                tabMonthDays.add(dayContainer).expand().fill();

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Builds one 70x70 clickable day cell. Progress is read from preferences under map_<name>;
     * only when that is 0 is the first MapData entry with the same map name used instead.
     */
    private Container<CalendarDayActor> createDay(int dayId,DownloadableContentData calendarPainting){
        String mapName = getMapNameFromUrl(calendarPainting);
        int progress = prefs.getInteger("map_" + mapName, 0);
        if (mapData != null && progress == 0)
            for (Map map : mapData.getMap())
                if (mapName.equals(map.getMapName())) {
                    progress = map.getProgress();
                    break;
                }

        final CalendarDayActor calendarDayActor = new CalendarDayActor(progress, dayId, calendarPainting);

        // Icon loading may finish later through callbacks, so the cell can be returned before its
        // thumb is set.
        downloadAndSetIcon(calendarDayActor);

        calendarDayActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A tap hands the actor, with its day and painting data, to the click interface.
                calendarDayClickInterface.startAction(calendarDayActor);
            }
        });
        return new Container<CalendarDayActor>(calendarDayActor).center().width(70).height(70);
    }

    /**
     * Lays out one month page and reads currentMonth and the calendar field, so createCalendar
     * must set both first. The whole list is scanned, so every painting with a matching month and
     * year lands on this page.
     */
    private Table createMonth(String month,int year){
        Table tab = new Table();

        tab.align(Align.top);

        // Gift image in a fixed 575-unit-high top row.
        ActorImage image = new ActorImage("new_ui/gift/gift.png",0,0);
        tab.add(new Container<ActorImage>(image).center()).center().expandX().fillX().height(575).row();

        Label calendarPaintingLabel = new Label(month + " " + year,blackStyle);
        calendarPaintingLabel.setAlignment(Align.left);
        calendarPaintingLabel.setWrap(true);

        Label calendarPaintingLabelProgress = new Label("",blackStyle);
        calendarPaintingLabelProgress.setAlignment(Align.right);
        calendarPaintingLabelProgress.setWrap(true);

        Table monthHeader = new Table();
        monthHeader.add(calendarPaintingLabel).expandX().fillX().left().padLeft(40);
        monthHeader.add(calendarPaintingLabelProgress).expandX().fillX().right().padRight(40);
        tab.add(monthHeader).expandX().fillX().padTop(30).row();

        // Reset so that the first painted day of this month gets leading blank cells.
        checkEmptyDays = true;
        Label day;
        Table week = new Table();
        // Seven columns start at the locale's first weekday. With Monday first, i runs 2..8, and 8
        // matches no case, so the default gives M T W T F S S; with Sunday first, 1..7 gives S M T
        // W T F S.
        for(int i = calendar.getFirstDayOfWeek();i < calendar.getFirstDayOfWeek() + 7; i++){
            String dayName = "S";
            switch (i){
                case Calendar.MONDAY: dayName = "M";
                        break;
                case Calendar.TUESDAY: dayName = "T";
                    break;
                case Calendar.WEDNESDAY: dayName = "W";
                    break;
                case Calendar.THURSDAY: dayName = "T";
                    break;
                case Calendar.FRIDAY: dayName = "F";
            }
            day = new Label(dayName,grayStyle);
            day.setAlignment(Align.center);
            day.setWrap(true);
            week.add(day).expandX().fillX().padTop(20);
        }

        tab.add(week).expandX().fillX().row();
        tabMonthDays = new Table();

        for (DownloadableContentData paintingOfTheDay : dailyPaintingsList) {
            Calendar paintingCalendar = Calendar.getInstance();
            paintingCalendar.setTime(new Date(paintingOfTheDay.getDate()));

            // Compares the month field set by createCalendar() with the year parameter.
            if (currentMonth == paintingCalendar.get(Calendar.MONTH) && year == paintingCalendar.get(Calendar.YEAR)) {
                Container<CalendarDayActor> dayContainer;
                // setEmptyDays clears checkEmptyDays, so padding happens only for the month's
                // first matching painting.
                if(checkEmptyDays == true)
                    setEmptyDays(tabMonthDays,paintingCalendar.get(Calendar.DAY_OF_WEEK));
                // A table row ends after each cell of the week's last day (Sunday when weeks start
                // on Monday).
                if(paintingCalendar.get(Calendar.DAY_OF_WEEK) == (paintingCalendar.getFirstDayOfWeek() + 5) % 7 + 1){
                    dayContainer = createDay(paintingCalendar.get(Calendar.DAY_OF_MONTH),paintingOfTheDay);
                    tabMonthDays.add(dayContainer).expand().fill().row();
                }
                else{
                    dayContainer = createDay(paintingCalendar.get(Calendar.DAY_OF_MONTH),paintingOfTheDay);
                    tabMonthDays.add(dayContainer).expand().fill();
                }
            }
        }
        tab.add(tabMonthDays).expand().fill().row();
        // The header shows 0 over the number of days in the calendar field's month, which
        // createCalendar set to this page's month.
        calendarPaintingLabelProgress.setText("0/" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return tab;
    }

    /**
     * When the thumb file is absent, it is downloaded, and both callbacks re-run
     * checkThumbExistsAndSetAsIcon so a saved or started variant can replace the raw texture. When
     * the file is present but no texture was set and the actor still has no thumb, the work is
     * retried on the render thread via postRunnable.
     */
    private void downloadAndSetIcon(final CalendarDayActor calendarDayActor){
        if(checkIsTemplateThumbDownloaded(calendarDayActor.getTemplate()) == false)
            Assets.createTexture(calendarDayActor.getTemplate().getThumbUrl(),new DownloadIconListener(){
            @Override
            public void downloadEndedSuccess(Texture texture) {
                calendarDayActor.setThumb(texture);
                checkThumbExistsAndSetAsIcon(calendarDayActor);
            }
            @Override
            public void downloadEndedFalse() {
                checkThumbExistsAndSetAsIcon(calendarDayActor);
            }
        });
        else if(checkThumbExistsAndSetAsIcon(calendarDayActor) == false && calendarDayActor.getThumb() == null){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    String thumbName = getThumbNameFromUrl(calendarDayActor.getTemplate());
                    FileHandle thumbHandle = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/"+thumbName);
                    // Re-checks the file at run time: it is loaded if present, otherwise
                    // downloaded again, and a failed download is ignored.
                    if(thumbHandle != null && thumbHandle.exists() == true){
                        Texture thumb = Assets.getTextureExternal(thumbHandle.path());
                        if(thumb != null)
                            calendarDayActor.setThumb(thumb);
                    }
                    else{
                        Assets.createTexture(calendarDayActor.getTemplate().getThumbUrl(),new DownloadIconListener(){
                            @Override
                            public void downloadEndedSuccess(Texture texture) {
                                calendarDayActor.setThumb(texture);
                            }
                            @Override
                            public void downloadEndedFalse(){ }
                        });
                    }
                }
            });

        }
    }

    /**
     * Takes the source URL's last path segment and drops everything from its first dot, e.g.
     * a/b/cat.v2.png gives cat. With no slash the whole string is used, because lastIndexOf
     * returns -1.
     */
    private String getMapNameFromUrl(DownloadableContentData calendarPainting){
        String url = calendarPainting.getSourceUrl().substring(calendarPainting.getSourceUrl().lastIndexOf("/") + 1);
        return url.split("\\.")[0];
    }

    /**
     * Last path segment of the thumb URL with the extension kept, e.g. a/b/cat.png gives cat.png.
     */
    private String getThumbNameFromUrl(DownloadableContentData calendarPainting){
        return calendarPainting.getThumbUrl().substring(calendarPainting.getThumbUrl().lastIndexOf("/") + 1);
    }

    private void initSettingsTable(){
        setName("calendar");
        setMovable(false);
        background(Assets.getTextureDrawable("new_ui/backgroundDaily.png"));

        // Removes the drawable a Window paints over the stage behind it.
        getStyle().stageBackground = null;

        setBounds(getX(), getY(), getWidth(), getHeight());
        align(Align.top);
        // Fills the parent, so the window covers the whole stage.
        setFillParent(true);

        blackStyle = new Label.LabelStyle();
        blackStyle.font = Assets.robotoRegular26;
        blackStyle.fontColor = Color.BLACK;

        grayStyle = new Label.LabelStyle();
        grayStyle.font = Assets.robotoRegular26;
        grayStyle.fontColor = Color.GRAY;

        calendar = Calendar.getInstance();
        paneCalendar = new PagedScrollPaneCalendar();
        // Scrolling is left enabled on both axes, and scroll bars stay visible.
        paneCalendar.setScrollingDisabled(false, false);
        paneCalendar.setFadeScrollBars(false);
    }

    // Pads the first week with blank cells before the month's first painted day
    private void setEmptyDays(Table table,int currentDayOfWeek){
        checkEmptyDays = false;
        Label emptyDay;
        // Adds one blank cell per weekday between the week's start and the first painted day; e.g.
        // Monday first (2) and a Thursday (5) give three blanks.
        if(currentDayOfWeek > calendar.getFirstDayOfWeek()){
            for(int i = calendar.getFirstDayOfWeek(); i < currentDayOfWeek; i++){
                emptyDay = new Label("",grayStyle);
                emptyDay.setAlignment(Align.center);
                emptyDay.setWrap(true);
                table.add(new Container<Label>(emptyDay)).expand().fill();
            }
        }
        else if(currentDayOfWeek == Calendar.SUNDAY && calendar.getFirstDayOfWeek() != Calendar.SUNDAY){
            for(int i = 1; i < 7; i++){
                emptyDay = new Label("",grayStyle);
                emptyDay.setAlignment(Align.center);
                emptyDay.setWrap(true);
                table.add(new Container<Label>(emptyDay)).expand().fill();
            }
        }
    }

    public void createCalendar(){
        for (DownloadableContentData paintingOfTheDay : dailyPaintingsList) {
            calendar.setTime(new Date(paintingOfTheDay.getDate()));
            // A new page starts whenever a painting's month differs from the previous one's, so
            // one page per month depends on the list being ordered by date.
            if(currentMonth == -1 || currentMonth != calendar.get(Calendar.MONTH)){
                currentMonth = calendar.get(Calendar.MONTH);
                currentYear = calendar.get(Calendar.YEAR);
                paneCalendar.addPage(createMonth(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH),currentYear));

                // Only the month is compared with today's, so if several years contain that month,
                // the last such page is chosen.
                if(calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH))
                    currentMonthId = paneCalendar.getLastPageId();
            }
        }
        // calendar still holds the last painting's date here, so only the final month gets
        // trailing days.
        if(calendar.get(Calendar.DAY_OF_MONTH) < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) )
            completeMonth();

        add(paneCalendar).expand().fill();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The jump happens once, on the first frame, so later swipes are not overridden; if
        // createCalendar() has not run by then, page 0 is used.
        if(createCalendar == true){
            createCalendar = false;
            paneCalendar.setPageImmediately(currentMonthId);
        }
    }
}
