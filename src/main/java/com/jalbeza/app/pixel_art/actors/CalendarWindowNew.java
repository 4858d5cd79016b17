/*
 * Builds a full-screen, draggable calendar of daily paintings, with one page per month in a
 * horizontal paged strip at the top and, below it, a container showing the CalendarActors grid of
 * the active page. The constructor runs initSettingsTable, which creates the pager and buttons and
 * then calls createCalendar; that walks the paintings list and uses createMonth to build each
 * month's page and grid together, so page ids and list indexes stay equal. Dragging the window
 * scrolls the strip, and on release the snapped page's grid is swapped in. The first draw opens
 * the chosen month, queues reward animations and puts the buttons on the stage.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.data.MapData;
import com.jalbeza.app.pixel_art.events.EventCompleteMonth;
import com.jalbeza.app.pixel_art.events.EventCompleteWeek;
import com.jalbeza.app.pixel_art.listeners.CalendarDayClickInterface;
import com.jalbeza.app.pixel_art.listeners.ClickInterface;
import com.jalbeza.app.pixel_art.screen.ScreenManager;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CalendarWindowNew extends Window implements Const {

    private PagedScrollPaneCalendar paneCalendar;
    private Calendar calendar;
    private Container<CalendarActors> calendarActorsContainer;
    /**
     * One grid per month page, in page order, so a pager page id is also an index into this list.
     */
    private LinkedList<CalendarActors> months;
    /**
     * Month number of the last entry that opened a page; -1 until the first one is seen.
     */
    private int currentMonth = -1;
    /**
     * Index of the month page to open first. It starts from the id stored in ScreenManager and is
     * replaced in createCalendar only while that stored id is -1.
     */
    private int currentMonthId = ScreenManager.getInstance().getCurrentMonthId();
    /**
     * One-shot flag: the first draw with at least one month clears it and runs the opening scroll
     * and reward checks.
     */
    private boolean createCalendar = true;
    /**
     * Visibility given to the buttons when draw first puts them on the stage.
     */
    private boolean showButtons = false;
    private ActorButton completeMonthButton;
    private ActorButton infoButton;
    private CalendarInfoDialog infoDialog;

    private LinkedList<DownloadableContentData> dailyPaintingsList;
    private MapData mapData;
    private CalendarDayClickInterface calendarDayClickInterface;

    private static CalendarWindowNew instance;

    public CalendarWindowNew(LinkedList<DownloadableContentData> dailyPaintingsList, MapData mapData, CalendarDayClickInterface calendarDayClickInterface) {
        super("", Assets.skin);
        this.dailyPaintingsList = dailyPaintingsList;
        this.mapData = mapData;
        this.calendarDayClickInterface = calendarDayClickInterface;

        initSettingsTable();
    }

    /**
     * Needs calendar, paneCalendar and months to exist already. Entries are read in list order,
     * and only the first of each run of consecutive entries with the same month number opens a
     * page, so the list should arrive grouped by month.
     */
    private void createCalendar() {
        for (DownloadableContentData content : dailyPaintingsList) {
            calendar.setTime(new Date(content.getDate()));
            if (currentMonth != -1 && currentMonth == calendar.get(Calendar.MONTH)) {
                continue;
            }
            currentMonth = calendar.get(Calendar.MONTH);
            // Future months are only shown to testers
            if ((currentMonth > Calendar.getInstance().get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ||
                    calendar.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR))
                    && (ScreenManager.getInstance().getGameEventListener() == null || !ScreenManager.getInstance().getGameEventListener().isTester())) {
                // Ends the walk rather than skipping the entry, so no month after the first future
                // one gets a page.
                break;
            }
            paneCalendar.addPage(createMonth());

            // Compares the month number alone; when it matches today's month and ScreenManager
            // holds no month id yet, the page just added becomes the one to open and is also
            // stored as the real current month.
            if (calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                if (ScreenManager.getInstance().getCurrentMonthId() == -1) {
                    currentMonthId = paneCalendar.getLastPageId();
                    ScreenManager.getInstance().setCurrentRealMonthId(currentMonthId);
                }
            }

        }

        // Falls back to the first page when no page matched the current month. With no page at all
        // (no daily pictures, or only future ones) the days container stays empty.
        if (currentMonthId == -1) {
            currentMonthId = 0;
            ScreenManager.getInstance().setCurrentRealMonthId(currentMonthId);
        }

        add(paneCalendar).expandX().fillX().height((int) (575f / Game.scallingFactor)).row();

        // Shows the chosen month's grid below the strip; with no months the container starts
        // empty, and draw skips its month work until there is one.
        calendarActorsContainer = new Container<>(months.isEmpty() ? null : months.get(currentMonthId)).fill();
        calendarActorsContainer.setBackground(Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (565f / Game.scallingFactor), Const.calendarBackgroundBottomColor)));

        add(calendarActorsContainer).expand().fill();
    }

    /**
     * Builds the page for the month that calendar points at: a badge titled with the English month
     * name and the year, and a weekly badge under it. Both badges also go to a new CalendarActors
     * appended to months, in the same step as the page, which keeps their indexes equal.
     */
    private Table createMonth() {
        BadgeActor monthReward = new BadgeActor("new_ui/calendar/reward_inactive.png", Assets.arialRoundedWhite40,
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + calendar.get(Calendar.YEAR), () -> {
            // Claiming the monthly badge floats a gift above the window; opening it shows a reward
            // that adds 30 to the stored bucket count, so 12 becomes 42.
            GiftButton giftButton = new GiftButton("new_ui/gift/gift.png", 720f / 2f - 150f / 2f,
                    (int) (740f / Game.scallingFactor), 150, 150, new ClickInterface() {
                @Override
                public void startAction() {
                    RewardActor reward = new RewardActor(280f, (int) (685f / Game.scallingFactor), 50, "new_ui/bucket_reward.png", 30, new ClickInterface() {
                        @Override
                        public void startAction() {
                            // flush writes the new count to the preferences store at once.
                            Const.prefs.putInteger("buckets", Const.prefs.getInteger("buckets", 0) + 30).flush();
                        }
                    });
                    getStage().addActor(reward);

                }
            });
            getStage().addActor(giftButton);
            giftButton.showGift();

        });

        Table calendarTable = new Table();

        calendarTable.add(monthReward).expand().fill().center().row();

        BadgeActor weeklyReward = new BadgeActor("new_ui/calendar/weekly_inactive_150.png", null, "", () -> {
            GiftButton giftButton = new GiftButton("new_ui/gift/gift.png", 720f / 2f - 150f / 2f,
                    (int) (740f / Game.scallingFactor), 150, 150, new ClickInterface() {
                @Override
                public void startAction() {
                    // Same flow as the monthly reward, but worth 7 buckets.
                    RewardActor reward = new RewardActor(280f, (int) (685f / Game.scallingFactor), 50, "new_ui/bucket_reward.png", 7, new ClickInterface() {
                        @Override
                        public void startAction() {
                            Const.prefs.putInteger("buckets", Const.prefs.getInteger("buckets", 0) + 7).flush();
                        }
                    });
                    getStage().addActor(reward);
                }
            });
            getStage().addActor(giftButton);
            giftButton.showGift();
        });
        // The negative top pad moves the weekly badge 80 units up, so it overlaps the row above.
        calendarTable.add(weeklyReward).left().padLeft(10).padTop(-80);

        // Each month keeps its own copy: the loop in createCalendar moves calendar on.
        CalendarActors calendarActors = new CalendarActors(dailyPaintingsList, mapData, calendarDayClickInterface, (Calendar) calendar.clone(), monthReward, weeklyReward);

        months.add(calendarActors);

        return calendarTable;
    }

    /**
     * Window settings come first, then the pager, buttons and month list, and only then
     * createCalendar, which reads all of them; the drag listener is attached last.
     */
    private void initSettingsTable() {
        setName("calendar");
        setMovable(true);
        setKeepWithinStage(false);
        background(Assets.getTextureDrawablePixmap(Assets.getPixmap(720, (int) (575f / Game.scallingFactor), Const.calendarBackgroundTopColor)));
        // No dimmed backdrop is drawn behind this window.
        getStyle().stageBackground = null;
        setBounds(getX(), getY(), getWidth(), getHeight());
        align(Align.top);
        setFillParent(true);

        calendar = Calendar.getInstance();

        paneCalendar = new PagedScrollPaneCalendar();
        paneCalendar.setScrollingDisabled(false, true);
        paneCalendar.setFadeScrollBars(false);
        paneCalendar.setFlickScroll(false);
        // The pager takes no input itself; the window's drag listener below scrolls it, which is
        // why flick scrolling is off too.
        paneCalendar.setTouchable(Touchable.disabled);

        // Only testers get the button that marks the open month complete.
        if (ScreenManager.getInstance().getGameEventListener() != null && ScreenManager.getInstance().getGameEventListener().isTester()) {
            completeMonthButton = new ActorButton("new_ui/diamondsCountIcon.png", 10, (int) (750f / Game.scallingFactor), new ClickInterface() {
                @Override
                public void startAction() {
                    months.get(ScreenManager.getInstance().getCurrentMonthId()).setMonthComplete();
                }
            });
        }

        if (infoButton == null) {
            infoButton = new ActorButton("new_ui/calendar/info_icon.png", 650, (int) (730f / Game.scallingFactor), new ClickInterface() {
                @Override
                public void startAction() {
                    showInfoDialog();
                }
            });
        }


        // Must exist before createCalendar, which appends to it through createMonth.
        months = new LinkedList<>();

        createCalendar();

        addListener(new DragListener() {
            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                super.drag(event, x, y, pointer);

                // Moves the strip against the finger at 1.5 times its speed: a drag of 10 units to
                // the left raises scrollX by 15.
                paneCalendar.setScrollX(paneCalendar.getScrollX() - getDeltaX() * 1.5f);
            }

            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer) {
                super.dragStop(event, x, y, pointer);
                // Once the pager settles on a page, its id picks the grid to show and is saved as
                // ScreenManager's current month.
                paneCalendar.scrollToPage(new ClickInterface() {
                    @Override
                    public void startAction() {
                        calendarActorsContainer.setActor(months.get(paneCalendar.getActivePageId()));
                        ScreenManager.getInstance().setCurrentMonthId(paneCalendar.getActivePageId());
                        calendarActorsContainer.validate();
                        Gdx.app.log("Drag", "" + paneCalendar.getActivePageId());
                    }
                });
            }
        });
    }

    /**
     * Takes a confetti effect from the shared container and starts it at the given point; the
     * container has to be on the stage for it to draw, which the caller arranges first.
     */
    private void showEffect(float posX, float posY) {
        ParticleEffect effect = Assets.particleContainerStarsConfetti.obtainEffect();

        effect.setPosition(posX, posY);

        effect.start();
    }

    /**
     * The dialog is made once and reused; closing removes it from the stage, and each call adds it
     * back.
     */
    private void showInfoDialog() {
        if (infoDialog == null) {
            infoDialog = new CalendarInfoDialog(new ClickInterface() {
                @Override
                public void startAction() {
                    infoDialog.addAction(Actions.removeActor());
                }
            });
        }
        getStage().addActor(infoDialog);
    }

    /**
     * Disposes every month grid and empties the list.
     */
    public void dispose() {
        for (CalendarActors month : months) {
            month.dispose();
        }
        months.clear();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Runs once, on the first frame with a month: jumps the pager to currentMonthId without
        // scrolling and records that id in ScreenManager.
        if (createCalendar && !months.isEmpty()) {
            createCalendar = false;

            paneCalendar.setPageImmediately(currentMonthId);
            ScreenManager.getInstance().setCurrentMonthId(currentMonthId);

            // If the opened month reports an unlock, after 3 seconds its badge switches to the
            // active image, the real current month plays its reward animation, confetti bursts and
            // an EventCompleteMonth is posted.
            if (months.get(ScreenManager.getInstance().getCurrentMonthId()).showUnlockAnimation()) {

                addAction(Actions.sequence(
                        Actions.delay(3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                months.get(ScreenManager.getInstance().getCurrentMonthId()).getMonthBadgeActor().showAnimation("new_ui/calendar/reward_active.png");
                                months.get(ScreenManager.getInstance().getCurrentRealMonthId()).showMonthlyRewardAnimation();
                                getStage().addActor(Assets.particleContainerStarsConfetti);
                                showEffect(0, 1280f / Game.scallingFactor);

                                EventBus.getDefault().post(new EventCompleteMonth());
                            }
                        })
                ));
            }

            // The weekly check runs on the real current month, not the opened one, and uses the
            // same 3-second delay before posting EventCompleteWeek.
            if (months.get(ScreenManager.getInstance().getCurrentRealMonthId()).checkWeekIsDone()) {
                addAction(Actions.sequence(
                        Actions.delay(3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                months.get(ScreenManager.getInstance().getCurrentMonthId()).getWeekBadgeActor().showAnimation("new_ui/calendar/weekly_active_150.png");
                                months.get(ScreenManager.getInstance().getCurrentRealMonthId()).showWeeklyRewardAnimation();
                                EventBus.getDefault().post(new EventCompleteWeek());
                            }
                        })
                ));
            }
        }

        // The buttons live on the stage, not inside the window, so they are added here once the
        // window has a stage; a null stage on a button means it is not added yet.
        if (completeMonthButton != null && completeMonthButton.getStage() == null) {
            completeMonthButton.setVisible(showButtons);
            getStage().addActor(completeMonthButton);
        }

        if (infoButton != null && infoButton.getStage() == null) {
            infoButton.setVisible(showButtons);
            getStage().addActor(infoButton);
        }

    }

    /**
     * Applies to whichever buttons exist now and is remembered for buttons that draw attaches
     * later.
     */
    public void setCompleteMonthButtonVisibility(boolean visible) {
        if (completeMonthButton != null) {
            completeMonthButton.setVisible(visible);
        }
        if(infoButton!= null) {
            infoButton.setVisible(visible);
        }

        showButtons = visible;
    }
}
