/*
 * Builds a table that shows one month of daily paintings as a grid of day cells, under a header
 * with the month name, the year and a finished-days count. The constructor reads the month and
 * year from the given calendar and builds the grid once through createMonth. createMonth pads the
 * first week, adds a cell for each painting dated in that month, and fills the rest of the month
 * with plain day cells. Progress and rewards live in preferences under keys made from the English
 * month name plus the year, with "unlocked" and "week" suffixes for the two badges.
 * checkWeekIsDone must run before showWeeklyRewardAnimation, because it records which cells to
 * animate.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.data.MapData;
import com.jalbeza.app.pixel_art.listeners.CalendarDayClickInterface;
import com.jalbeza.app.pixel_art.listeners.DownloadIconListener;
import com.jalbeza.app.pixel_art.screen.ScreenManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CalendarActors extends Table implements Const {

    /**
     * Source of the shown month and year; the shown code never moves it, so keys built from it
     * match those built from monthName and currentYear.
     */
    private Calendar calendar;
    /**
     * True until setEmptyDays has padded the first week, so the padding is added only once per
     * createMonth.
     */
    private boolean checkEmptyDays = true;
    private CalendarDayClickInterface calendarDayClickInterface;
    private int currentMonth = -1, currentYear = -1;
    private Label.LabelStyle grayStyle, whiteStyle;

    private BadgeActor monthBadgeActor;
    private BadgeActor weekBadgeActor;

    private String monthName;
    private MapData mapData;
    private LinkedList<DownloadableContentData> dailyPaintingsList;
    /**
     * One day in milliseconds; completeMonth steps its calendar forward by this fixed amount.
     */
    private long dayInMilis = 86400000;
    /**
     * Child indices in tabMonthDays of the latest streak of done days, filled by checkWeekIsDone
     * and read by showWeeklyRewardAnimation.
     */
    private List<Integer> daysRewardList = new ArrayList<>();
    private Table tabMonthDays;

    public CalendarActors(LinkedList<DownloadableContentData> dailyPaintingsList, MapData mapData, CalendarDayClickInterface calendarDayClickInterface,
                          Calendar calendar, BadgeActor monthBadgeActor, BadgeActor weekBadgeActor) {
        this.dailyPaintingsList = dailyPaintingsList;
        this.mapData = mapData;
        this.calendarDayClickInterface = calendarDayClickInterface;
        this.calendar = calendar;
        this.monthBadgeActor = monthBadgeActor;
        this.weekBadgeActor = weekBadgeActor;
        initSettingsTable();
    }

    private boolean checkIsTemplateThumbDownloaded(DownloadableContentData downloadableContentData) {
        String thumbPath = "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + downloadableContentData.getThumbUrl().substring(downloadableContentData.getThumbUrl().lastIndexOf("/") + 1);
        return Assets.isFileExists(thumbPath);
    }

    /**
     * If a started-thumbnail file exists for the thumb name, it is preferred even when the
     * downloaded thumb loaded; otherwise the downloaded thumb is used. Returns false when neither
     * is available, leaving the actor's thumb unchanged.
     */
    private boolean checkThumbExistsAndSetAsIcon(final CalendarDayActor calendarDayActor) {
        String thumbNameFromUrl = getThumbNameFromUrl(calendarDayActor.getTemplate());
        Texture thumbTexture = Assets.getTextureExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + thumbNameFromUrl);

        if (thumbTexture != null) {
            calendarDayActor.setThumb(Assets.isThumbnailsStartedExist(getThumbNameFromUrl(calendarDayActor.getTemplate())) ? Assets.getTextureExternal(Assets.getThumbnailsPath(thumbNameFromUrl, true)) : thumbTexture);
            return true;
        }

        if (Assets.isThumbnailsStartedExist(getThumbNameFromUrl(calendarDayActor.getTemplate()))) {
            calendarDayActor.setThumb(Assets.getTextureExternal(Assets.getThumbnailsPath(thumbNameFromUrl, true)));
            return true;
        }

        return false;
    }

    /**
     * The parameter shadows the field: it is the calendar set to the last painting date, and this
     * method moves it forward day by day, so the field keeps its month. Starting one day after
     * that date, it adds a plain day cell, with progress 0 and no template, for each remaining day
     * of the same month.
     */
    private void completeMonth(Calendar calendar) {
        calendar.setTime(new Date(calendar.getTimeInMillis() + dayInMilis));
        int month = calendar.get(Calendar.MONTH);

        // i only counts passes; for example, with the last painting on the 28th of a 30-day month,
        // the calendar moves to the 29th, i runs 29 to 30, and the cells for the 29th and 30th are
        // added.
        for (int i = calendar.get(Calendar.DAY_OF_MONTH); i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            if (month == calendar.get(Calendar.MONTH)) {
                Label dayText = new Label("" + calendar.get(Calendar.DAY_OF_MONTH), grayStyle);
                dayText.setAlignment(Align.center);
                dayText.setWrap(true);

                // Filler cells get no click listener, unlike the cells built by createDay.
                CalendarDayActor calendarDayActor = new CalendarDayActor(0, calendar.get(Calendar.DAY_OF_MONTH), null);
                Container<CalendarDayActor> container = new Container<>(calendarDayActor);
                container.center().width(70).height(70);

                // Ending the row after Sunday lays the grid out as Monday-to-Sunday weeks.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    tabMonthDays.add(container).expand().fill().row();
                else
                    tabMonthDays.add(container).expand().fill();

                calendar.setTime(new Date(calendar.getTimeInMillis() + dayInMilis));
            }
        }
    }

    private Container<CalendarDayActor> createDay(final int day, DownloadableContentData downloadableContentData) {
        final int progress = getProgress(downloadableContentData);
        final CalendarDayActor calendarDayActor = new CalendarDayActor(progress, day, downloadableContentData);

        calendarDayActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The stored name has no space between month and year, matching the format of the
                // preference keys.
                ScreenManager.getInstance().setMonthName(monthName + currentYear);
                calendarDayClickInterface.startAction(calendarDayActor);
            }
        });

        Container<CalendarDayActor> container = new Container<>(calendarDayActor);
        container.center().width(70).height(70);
        return container;
    }

    private Table createMonth() {
        Table tabMonth = new Table();
        tabMonth.align(Align.top);

        Label monthText = new Label(monthName + " " + currentYear, whiteStyle);
        monthText.setAlignment(Align.left);
        monthText.setWrap(true);
        final Label progressText = new Label("", whiteStyle);
        progressText.setAlignment(Align.right);
        progressText.setWrap(true);

        Table tabYear = new Table();
        tabYear.add(monthText).expandX().fillX().left().padLeft(40);
        tabYear.add(progressText).expandX().fillX().right().padRight(40);
        tabMonth.add(tabYear).expandX().fillX().padTop(30).row();

        checkEmptyDays = true;

        // The weekday letters start at the calendar's first day of the week. With Monday (2)
        // first, i runs from 2 to 8, and 8 matches no case, so the last header keeps the default
        // "S" for Sunday.
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        Table tabDays = new Table();

        for (int i = firstDayOfWeek; i < firstDayOfWeek + 7; i++) {

            String dayText = "S";
            switch (i) {
                case Calendar.MONDAY:
                    dayText = "M";
                    break;
                case Calendar.TUESDAY:
                    dayText = "T";
                    break;
                case Calendar.WEDNESDAY:
                    dayText = "W";
                    break;
                case Calendar.THURSDAY:
                    dayText = "T";
                    break;
                case Calendar.FRIDAY:
                    dayText = "F";
                    break;
                case Calendar.SATURDAY:
                    dayText = "S";
                    break;
                case Calendar.SUNDAY:
                    dayText = "S";
                    break;
            }

            Label dayLabel = new Label(dayText, whiteStyle);
            dayLabel.setAlignment(Align.center);
            dayLabel.setWrap(true);

            tabDays.add(dayLabel).expandX().fillX().padTop(20);
        }

        tabMonth.add(tabDays).expandX().fillX().row();
        tabMonthDays = new Table();

        // A fresh calendar set to each painting's date; after the loop it holds the last date
        // examined, or the current date if nothing was examined, and that decides whether
        // completeMonth runs.
        Calendar checkCalendar = Calendar.getInstance();
        for (DownloadableContentData downloadableMapData : dailyPaintingsList) {
            checkCalendar.setTime(new Date(downloadableMapData.getDate()));

            // Only paintings dated in the shown month and year get cells. Cells are placed in list
            // order, so the grid lines up with weekdays only when the list is sorted by date with
            // no missing days.
            if (currentMonth == checkCalendar.get(Calendar.MONTH) && currentYear == checkCalendar.get(Calendar.YEAR)) {
                // The first matching painting's weekday decides how many blank cells pad the first
                // row.
                if (checkEmptyDays) setEmptyDays(tabMonthDays, checkCalendar.get(Calendar.DAY_OF_WEEK));

                if (checkCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    tabMonthDays.add(createDay(checkCalendar.get(Calendar.DAY_OF_MONTH), downloadableMapData)).expand().fill().row();
                else
                    tabMonthDays.add(createDay(checkCalendar.get(Calendar.DAY_OF_MONTH), downloadableMapData)).expand().fill();

                // Days after today are only listed for testers
                if(currentMonth == Calendar.getInstance().get(Calendar.MONTH))
                    if(checkCalendar.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                        if(currentYear == Calendar.getInstance().get(Calendar.YEAR)) {
                            // Each break runs after today's cell has been added, so today is the
                            // last painting cell and checkCalendar keeps today's date; a missing
                            // event listener counts as not a tester.
                            if(ScreenManager.getInstance().getGameEventListener() == null) {
                                break;
                            }

                            if(!ScreenManager.getInstance().getGameEventListener().isTester()) {
                                break;
                            }
                        }
            }
        }

        // Filler days are added only when the last examined date lies in the shown month and
        // before its last day.
        if (checkCalendar.get(Calendar.DAY_OF_MONTH) < checkCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) && currentMonth == checkCalendar.get(Calendar.MONTH) && currentYear == checkCalendar.get(Calendar.YEAR))
            completeMonth(checkCalendar);

        tabMonth.add(tabMonthDays).expand().fill().row();
        // A missing count reads as 0; the header shows it over the month's length, for example
        // 12/31.
        final int numberOfFinishedDays = prefs.getInteger(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + calendar.get(Calendar.YEAR), 0);
        progressText.setText(numberOfFinishedDays + "/" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return tabMonth;
    }

    private void downloadAndSetIcon(final CalendarDayActor calendarDayActor) {
        if (!checkIsTemplateThumbDownloaded(calendarDayActor.getTemplate())) {
            Assets.createTexture(calendarDayActor.getTemplate().getThumbUrl(), new DownloadIconListener() {
                @Override
                public void downloadEndedFalse() {
                    checkThumbExistsAndSetAsIcon(calendarDayActor);
                }

                @Override
                public void downloadEndedSuccess(Texture texture) {
                    calendarDayActor.setThumb(texture);
                    checkThumbExistsAndSetAsIcon(calendarDayActor);
                }
            });
        } else if (!checkThumbExistsAndSetAsIcon(calendarDayActor)) {
            if (calendarDayActor.getThumb() == null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String thumbNameFromUrl = getThumbNameFromUrl(calendarDayActor.getTemplate());
                        FileHandle thumbExternal = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + thumbNameFromUrl);

                        if (thumbExternal != null && thumbExternal.exists()) {
                            Texture thumbTexture = Assets.getTextureExternal(thumbExternal.path());
                            if (thumbTexture != null)
                                calendarDayActor.setThumb(thumbTexture);
                        } else {
                            Assets.createTexture(calendarDayActor.getTemplate().getThumbUrl(), new DownloadIconListener() {
                                @Override
                                public void downloadEndedFalse() {
                                }

                                @Override
                                public void downloadEndedSuccess(Texture texture) {
                                    calendarDayActor.setThumb(texture);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private String getMapNameFromUrl(DownloadableContentData downloadableMapData) {
        // Takes the last path segment of the source URL and drops everything from its first dot
        // onward, so a URL ending in /cat.v2.png gives "cat".
        return downloadableMapData.getSourceUrl().substring(downloadableMapData.getSourceUrl().lastIndexOf("/") + 1).split("\\.")[0];
    }

    /**
     * Stored progress under "map_" plus the map name takes priority. Only when that is 0 does the
     * first map in mapData with the same name supply the value. Null data, as for filler cells,
     * gives 0.
     */
    private int getProgress(DownloadableContentData downloadableMapData) {
        int progress = 0;

        if (downloadableMapData != null) {
            String mapName = getMapNameFromUrl(downloadableMapData);
            progress = Const.prefs.getInteger("map_" + mapName, 0);

            if (mapData != null && progress == 0) {
                for (Map map : mapData.getMap()) {
                    if (mapName.equals(map.getMapName())) {
                        progress = map.getProgress();
                        break;
                    }
                }
            }
        }

        return progress;
    }

    private String getThumbNameFromUrl(DownloadableContentData downloadableContentData) {
        return downloadableContentData.getThumbUrl().substring(downloadableContentData.getThumbUrl().lastIndexOf("/") + 1);
    }

    private void initSettingsTable() {
        setName("calendarActor");
        // The 565 height is divided by the game's scaling factor before it is applied.
        setHeight((int) (565f / Game.scallingFactor));
        align(Align.top);

        whiteStyle = new Label.LabelStyle();
        whiteStyle.font = Assets.robotoBold28;
        whiteStyle.fontColor = Color.WHITE;

        grayStyle = new Label.LabelStyle();
        grayStyle.font = Assets.robotoRegular26;
        grayStyle.fontColor = Color.GRAY;

        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);

        // Badges earned earlier are restored from preferences before the grid is built.
        if (prefs.getBoolean(monthName + currentYear + "unlocked", false))
            monthBadgeActor.setMonthComplete();
        if (prefs.getBoolean(monthName + currentYear + "week", false))
            weekBadgeActor.setWeekComplete();

        add(createMonth()).expand().fill();
    }

    /**
     * Adds one blank cell for each weekday from the first day of the week up to currentDayOfWeek;
     * with Monday first and a Thursday start, that gives three blanks. A Sunday start is numbered
     * 1 and so never greater, and it gets six blanks, filling Monday to Saturday.
     */
    private void setEmptyDays(Table tab, int currentDayOfWeek) {
        checkEmptyDays = false;

        if (currentDayOfWeek > calendar.getFirstDayOfWeek()) {
            for (int i = calendar.getFirstDayOfWeek(); i < currentDayOfWeek; i++) {
                Label date = new Label("", grayStyle);
                date.setAlignment(Align.center);
                date.setWrap(true);

                tab.add(new Container<>(date)).expand().fill();
            }
        } else if (currentDayOfWeek == Calendar.SUNDAY) {
            for (int i = 1; i < 7; i++) {
                Label date = new Label("", grayStyle);
                date.setAlignment(Align.center);
                date.setWrap(true);

                tab.add(new Container<>(date)).expand().fill();
            }
        }
    }

    /**
     * Returns true only the first time seven consecutive done day cells are found, and it saves
     * the flag so later calls return false. Blank padding cells are skipped without breaking the
     * streak, while any day cell that is not done resets it. The recorded indices count every
     * child of tabMonthDays, padding included, so they index getChildren directly.
     */
    public boolean checkWeekIsDone() {
        if (prefs.getBoolean(monthName + currentYear + "week", false))
            return false;
        else {
            int doneDaysInARow = 0;

            for (Actor actor : tabMonthDays.getChildren()) {
                if (actor instanceof Container) {
                    Container container = (Container) actor;

                    Actor containerChild = container.getActor();

                    if (containerChild instanceof CalendarDayActor) {
                        CalendarDayActor calendarDayActor = (CalendarDayActor) containerChild;

                        if (calendarDayActor.isDone()) {
                            doneDaysInARow++;
                            daysRewardList.add(tabMonthDays.getChildren().indexOf(actor, true));

                            if (doneDaysInARow >= 7) {
                                prefs.putBoolean(monthName + currentYear + "week", true).flush();
                                return true;
                            }
                        } else {
                            daysRewardList.clear();
                            doneDaysInARow = 0;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only containers holding day cells are disposed; blank padding containers are skipped.
     */
    public void dispose() {
        for (Actor actor : tabMonthDays.getChildren()) {
            if (actor instanceof Container) {
                Container container = (Container) actor;

                Actor containerChild = container.getActor();

                if (containerChild instanceof CalendarDayActor) {
                    CalendarDayActor calendarDayActor = (CalendarDayActor) containerChild;
                    calendarDayActor.dispose();
                }
            }
        }
    }

    public BadgeActor getMonthBadgeActor() {
        return monthBadgeActor;
    }

    public BadgeActor getWeekBadgeActor() {
        return weekBadgeActor;
    }

    /**
     * Records every day of the month as finished, so the next showUnlockAnimation can report the
     * unlock. The actor must already be on a stage, because getStage is used without a check.
     */
    public void setMonthComplete() {
        prefs.putInteger(monthName + currentYear, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)).flush();
        getStage().addActor(Assets.showToast("Start some picture and go back", Assets.skin, 3));
    }

    /**
     * Staggers an animation over every day cell in grid order, filler days included, with delays
     * of 0, 0.2, 0.4 and so on.
     */
    public void showMonthlyRewardAnimation() {
        float delay = 0;

        for (Actor actor : tabMonthDays.getChildren()) {
            if (actor instanceof Container) {
                Container container = (Container) actor;

                Actor containerChild = container.getActor();

                if (containerChild instanceof CalendarDayActor) {
                    CalendarDayActor calendarDayActor = (CalendarDayActor) containerChild;
                    calendarDayActor.spriteAnimation(delay);
                    delay += 0.2f;
                }
            }
        }
    }

    /**
     * Plays nothing itself. It returns true once, when the stored finished count equals the number
     * of days in the month and the unlocked flag is not yet set, and then it sets that flag; a
     * missing count reads as 0.
     */
    public boolean showUnlockAnimation() {
        int numberOfFinishedDays = prefs.getInteger(monthName + currentYear);

        if (numberOfFinishedDays == calendar.getActualMaximum(Calendar.DAY_OF_MONTH) &&
                !prefs.getBoolean(monthName + currentYear + "unlocked", false)) {
            prefs.putBoolean(monthName + currentYear + "unlocked", true).flush();
            return true;
        }

        return false;
    }

    /**
     * Uses the indices recorded by the last successful checkWeekIsDone. Each child is cast to
     * Container, which holds because every cell added to tabMonthDays is wrapped in one.
     */
    public void showWeeklyRewardAnimation() {
        float delay = 0;

        for (int day : daysRewardList) {
            Container container = (Container) tabMonthDays.getChildren().get(day);

            Actor containerChild = container.getActor();

            if (containerChild instanceof CalendarDayActor) {
                CalendarDayActor calendarDayActor = (CalendarDayActor) containerChild;
                calendarDayActor.spriteAnimation(delay);
                delay += 0.2f;
            }
        }
    }
}
