/*
 * Runs one colour-by-number painting on a three-layer tiled map loaded from a TMX file. Layer 0
 * holds pattern tiles whose ids name the colours, layer 1 holds cover tiles over cells not yet
 * painted, and layer 2 is an overlay for disabled or preview tiles. Input comes through the
 * InputMultiplexer built in show(). Taps, drags or bucket fills remove layer-1 cells whose pattern
 * id matches the colour panel's selected id and record them in doneCells; checkIsDone then updates
 * progress and, once doneIdList reaches tiledSize, saves and replays the picture. show() must run
 * first, since it creates the camera, layers and panel that every other method uses.
 */
package com.jalbeza.app.pixel_art.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalbeza.app.pixel_art.Const;
import com.jalbeza.app.pixel_art.Game;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.camera.RoundTo;
import com.jalbeza.app.pixel_art.data.CurrentMap;
import com.jalbeza.app.pixel_art.data.DonePointsData;
import com.jalbeza.app.pixel_art.data.Map;
import com.jalbeza.app.pixel_art.data.ScreenLocation;
import com.jalbeza.app.pixel_art.events.EventAchievement;
import com.jalbeza.app.pixel_art.events.EventScreenName;
import com.jalbeza.app.pixel_art.events.EventSharePhoto;
import com.jalbeza.app.pixel_art.events.EventShowHideBanner;
import com.jalbeza.app.pixel_art.screen.ScreenManager;
import com.jalbeza.app.pixel_art.tweenAccessors.TweenManagerTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The prefs store used throughout is not declared in this class, so it comes through Const.
 */
public class PlayScreen implements Screen, GestureDetector.GestureListener, InputProcessor, Const {
	/**
	 * Set while a drag or two-finger scroll moves the camera. tap() refuses to paint while it is
	 * set, and touchUp clears it only after a 0.1 s delay.
	 */
	public boolean isScroll = false;
	/**
	 * True in overview mode: layer 1 is hidden at opacity 0, preview tiles cover unpainted cells,
	 * and a tap zooms back in instead of painting.
	 */
	public boolean isFull = false;
	public boolean endShowed = false;

	private OrthographicCamera camera;
	private Viewport viewport;
	private Stage gameStage;
	private ColorPanel colorPanel;
	private TiledMap map;
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer renderer;
	/**
	 * Index of the next doneCells entry that the finishAnimation timer will reveal.
	 */
	private int currentCell;

	private TiledMapTileSet tiledMapTiles;
	private TiledMapTileSet tiledMapTilesLetters;
	private TiledMapTile disabledTile;
	private TiledMapTile previewTile;

	private TiledMapTileLayer patternLayer;
	private TiledMapTileLayer colorLayer;
	private TiledMapTileLayer overlayLayer;

	private int tiledSize;

	private CurrentMap currentMap;

	/**
	 * firstgid of tileset 2. disabledTile is the tile with this id and previewTile the one after
	 * it.
	 */
	private int firstId;
	private int firstIdLetters;
	private int mapWidth;
	private int mapHeight;
	private int tilePixelWidth;
	private int tilePixelHeight;
	private int mapPixelWidth;
	private int mapPixelHeight;
	/**
	 * Offset from a pattern id to the cover tile that marks it on layer 1. If tileset 1 has
	 * firstgid 33, a plain map gives 33 - 1 = 32 and a background map gives 34 - 2 = 32, so
	 * pattern id 5 is covered by tile 37 either way.
	 */
	private int tiledMapTilesSize;

	public boolean isNewGame;
	public boolean isFromGallery;

	private boolean isSub;

	private List<Integer> idList;
	private List<Integer> doneIdList;
	/**
	 * Painted cells in the order they were painted. finishAnimation replays this order, and
	 * saveState writes it to the _anim.json file.
	 */
	private List<Vector2> doneCells;
	/**
	 * Upper pinch-zoom limit. zoomToggle sets it to the overview zoom, so zooming out as far as
	 * allowed lands exactly on the overview.
	 */
	private float maxZoom;

	/**
	 * Subtracted with firstIdLetters when mapping a pattern id to its cover tile. show() raises it
	 * to 2 on background maps.
	 */
	private int offset = 1;

	private SpriteBatch spriteBatch;

	/**
	 * The first paint of this screen instance starts the panel timer and clears isFirst, so later
	 * paints do not restart it.
	 */
	private boolean isFirst = true;
	private boolean isPan = false;
	private boolean isBackground = false;
	/**
	 * Only whether the map has an isBackground property matters; its value is never read.
	 */
	private Object backgroundProperties;
	private int scrollScaleX;
	private int scrollScaleY;
	private Vector3 panVector;

	/**
	 * True until the first overview entry. That entry replaces pos with the centred overview
	 * position.
	 */
	private boolean startPosition = true;
	private boolean longPress = false;
	private boolean isEnd = false;
	public boolean oneFingerScroll = true;

	/**
	 * Camera position that zoomToggle returns to when it leaves the overview.
	 */
	private Vector3 pos = null;
	private Timer.Task timerTask;

	private String paintingsData;

	/**
	 * Both counters are rebuilt by every save() and read by saveState to compute the percentage.
	 */
	private float currentDoneStatus = 0;
	private float backgroundCells = 0;

	private int tappedFields = 0;

	private Color backgroundColor = new Color(0.71f, 0.72f, 0.84f, 1);

	/**
	 * Zoom and initial finger positions captured at the start of each pinch. Later pinch events
	 * scale relative to them.
	 */
	private float oldScale;
	private Vector2 oldInitialFirstPointer = null;
	private Vector2 oldInitialSecondPointer = null;

	@Override
	public boolean fling (float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean pan (float x, float y, float deltaX, float deltaY) {

		// Reads as (oneFingerScroll && !longPress) || bucketMode. A plain one-finger drag, or any
		// drag in bucket mode, scrolls. A drag after a long press, or with one-finger scrolling
		// off, paints instead.
		if (oneFingerScroll && !longPress || bucketMode) {
			if (!isFull && !allIsDone()) {
				isScroll = true;
				// Screen deltas are multiplied by zoom so the map keeps pace with the finger at
				// any zoom level.
				deltaX = deltaX * camera.zoom;
				deltaY = deltaY * camera.zoom;

				if (checkClickPosition(y)) {
					Vector3 position = new Vector3(-deltaX, deltaY, 0);
					// The translation is rounded with the cameraPixel step through RoundTo, and
					// setCameraBounds then clamps the result.
					camera.translate(RoundTo.RoundToNearest(position.x, cameraPixel(camera)), RoundTo.RoundToNearest(position.y, cameraPixel(camera)), 0);
					setCameraBounds();
				}
			}
		} else {
			// Painting branch: the drag point is unprojected to world space, and the floored
			// division in calculatePosition turns it into cell indices.
			panVector = new Vector3(x, y, 0);
			camera.unproject(panVector);

			if (colorPanel.getCurrentActor() != null && isScroll == false && isFull == false) {
				if (checkClickPosition(y)) {
					int posX = calculatePosition(panVector.x, tilePixelWidth);
					int posY = calculatePosition(panVector.y, tilePixelHeight);

					isPan = true;

					TiledMapTileLayer.Cell colorCell = colorLayer.getCell(posX, posY);
					TiledMapTileLayer.Cell cellPattern = patternLayer.getCell(posX, posY);

					// A cell is painted only if it is still covered on layer 1 and its pattern id
					// equals the selected colour. Painting removes the cover, logs the cell and
					// counts one tapped field.
					if (colorCell != null && cellPattern.getTile().getId() == colorPanel.getId()) {
						colorLayer.setCell(posX, posY, null);

						doneCells.add(new Vector2(posX, posY));
						tappedFields++;

						// Any disabled or preview tile over the painted cell is cleared as well,
						// so the colour shows through.
						if (overlayLayer.getCell(posX, posY) != null) {
							overlayLayer.setCell(posX, posY, null);
						}
					}
					// Same first-paint and unpause handling as tap(), so painting by dragging also
					// starts or resumes the timer.
					if (isFirst) {
						colorPanel.startTimer();
						isFirst = false;
						colorPanel.isNewStart = false;
					}
					if (colorPanel.isPause) {
						colorPanel.endPause();
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		Vector3 panStopVector = new Vector3(x, y, 0);
		camera.unproject(panStopVector);

		if (colorPanel.getCurrentActor() != null) {
			if (!colorPanel.getCurrentActor().isDone() && !allIsDone()) {
				// Completion is checked once when a painting drag ends, not for every cell it
				// crossed. isPan is reset so a later scroll-only pan does not check again.
				if (isPan) {
					checkIsDone();
					isPan = false;
				}
			}
		}

		return false;
	}

    @Override
	public boolean zoom (float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		if (!allIsDone()) {


			// A pinch that starts in the overview first restores the painting view: opaque layers,
			// disabled tiles for other colours and the full-screen button.
			if (isFull) {
				colorLayer.setOpacity(1f);
				overlayLayer.setOpacity(1f);
				setDisabled(true);
				setCameraBounds();
				colorPanel.fullScreen.setVisible(true);
				isFull = false;
			}

			// During one pinch GestureDetector passes the same initial pointers on every event.
			// Different values mean a new pinch, so the baseline zoom is captured again.
			if (!initialFirstPointer.equals(oldInitialFirstPointer) || !initialSecondPointer.equals(oldInitialSecondPointer)) {
				oldInitialFirstPointer = initialFirstPointer.cpy();
				oldInitialSecondPointer = initialSecondPointer.cpy();
				oldScale = camera.zoom;
			}

			// Zoom scales with the inverse of the finger spread. With a base of 1.4, fingers
			// moving from 200 px apart to 400 px apart give 1.4 × 200 / 400 = 0.7, which
			// zoomCamera raises to 0.8.
			float scale = oldScale * initialFirstPointer.dst(initialSecondPointer) / firstPointer.dst(secondPointer);
			Vector3 center = new Vector3((firstPointer.x + secondPointer.x) / 2, (firstPointer.y + secondPointer.y) / 2, 0);

			zoomCamera(center, scale, camera);
		}

		return false;
	}

	@Override
	public void pinchStop() {

		// After a pinch the visible area has changed, so the panel's list of visible colours is
		// rebuilt.
		setColorsVisible();
	}

	@Override
	public boolean tap (float x, float y, int count, int button) {
		Vector3 camPosition = new Vector3(x, y, 0);
		camera.unproject(camPosition);

		// Taps are ignored with no colour selected, when the selected colour is finished, or while
		// isScroll is still set from a scroll.
		if (colorPanel.getCurrentActor() != null && !colorPanel.getCurrentActor().isDone() && !isScroll) {
			if (checkClickPosition(y)) {


				if (!isFull) {

					int posX = calculatePosition(camPosition.x, tilePixelWidth);
					int posY = calculatePosition(camPosition.y, tilePixelHeight);

					TiledMapTileLayer.Cell colorCell = colorLayer.getCell(posX, posY);

					TiledMapTileLayer.Cell cellPattern = patternLayer.getCell(posX, posY);

					if (colorCell!= null && cellPattern.getTile().getId() == colorPanel.getId()) {

						// In bucket mode a tap on any matching cell fills every cell of that
						// colour at once through useBucket.
						if (bucketMode){
							useBucket();
						} else {

							colorLayer.setCell(posX, posY, null);

							doneCells.add(new Vector2(posX, posY));

							tappedFields++;

							if (overlayLayer.getCell(posX, posY) != null) {
								overlayLayer.setCell(posX, posY, null);

							}

							checkIsDone();
						}
					}

					if (isFirst) {
						colorPanel.startTimer();
						isFirst = false;
						colorPanel.isNewStart = false;
					}
					if (colorPanel.isPause) {
						colorPanel.endPause();
					}
				} else {
					zoomToggle();
					// zoomToggle restored the saved position; this line replaces it with the
					// tapped world point, so the painting view opens where the user tapped.
					camera.position.set(camPosition.x, camPosition.y, 0);
					setCameraBounds();
					setColorsVisible();
				}
			}
		}

		return false;

	}

	@Override
	public boolean longPress(float x, float y) {
		// The detector's long-press time is 0.1 s (set in show), so a brief hold arms painting by
		// drag. touchUp clears the flag. Vibration is on unless the preference is false.
		if (oneFingerScroll && !isFull) {
			if (checkClickPosition(y)) {
				longPress = true;
				if (prefs.getBoolean("vibration", true)) Gdx.input.vibrate(50);
			}
		}
		return false;
	}

	/**
	 * y is a screen coordinate measured from the top. The bottom band of 90 world units (210
	 * without the subscription flag) is converted to screen pixels by the width ratio. A 1080 px
	 * wide screen with a 720-unit viewport gives a ratio of 1.5, so on a 1920 px tall screen the
	 * band is 315 px and touches with y ≥ 1605 are rejected.
	 */
	public boolean checkClickPosition(float y){
		float scale = Gdx.graphics.getWidth() / camera.viewportWidth;

		if (isSub) {
			return y < Gdx.graphics.getHeight() - scale * 90f;
		} else {
			return y < Gdx.graphics.getHeight() - scale * 210f;
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	/**
	 * Floor rather than a cast, so a point just left of or below the map, such as -10 / 48, gives
	 * index -1. getCell returns null for that index instead of hitting cell 0.
	 */
	private int calculatePosition(float coordinate, float tilePixel) { //coordinate = pos.x or pos.y

		return (int) Math.floor(coordinate / tilePixel);
	}

	// Unlocks the picture of the day when the stored day matches today
	private boolean checkPODConditions() {
		GregorianCalendar calendar = new GregorianCalendar();
		if (prefs.getBoolean("pod", false) && prefs.getInteger("pod_day", 1) == calendar.get(Calendar.DAY_OF_YEAR)) {
			prefs.putBoolean("pod_unlock_picture", true).flush();
			colorPanel.showUnlockDialog();
			return true;
		}
		// Reached when the flag is off or the stored day differs from today, so a leftover flag
		// from an earlier day is cleared.
		prefs.putBoolean("pod", false).flush();
		return false;
	}

	public void centerCamera() {
		// The pre-move position is saved to pos first. A zoom of mapPixelWidth / 720 fits the
		// whole map width into the 720-unit view: 96 tiles of 48 px give 4608 / 720 = 6.4.
		// Lowering the camera by 500 units raises the map on screen.
		pos = new Vector3(camera.position);
		camera.zoom = mapPixelWidth / 720f;
		camera.position.set(MathUtils.floor(mapPixelWidth / 2f), MathUtils.floor(mapPixelHeight / 2f) - 500, 0);
	}


	public void zoomToggle() {
		Gdx.app.log("zoomToogle", "isFull: "+ isFull);
		// Leaving the overview: zoom goes to 1.4, the camera returns to pos, disabled tiles are
		// re-laid, and any running finish-animation timer is cancelled.
		if (isFull) {
			camera.zoom = 1.4f;
			camera.position.set(MathUtils.floor(pos.x), MathUtils.floor(pos.y), 0);
			colorLayer.setOpacity(1f);
			overlayLayer.setOpacity(1f);
			isFull = false;
			colorPanel.fullScreen.setVisible(true);
			setDisabled(true);
			setCameraBounds();
			if (timerTask != null && timerTask.isScheduled()) {
				timerTask.cancel();
			}
		} else {
			centerCamera();
			// On the very first entry pos is replaced by the centred overview position, so the
			// first return to painting starts from the map centre after clamping.
			if (startPosition) {
				pos = new Vector3(camera.position);
				startPosition = false;
			}
			// The overview zoom becomes the pinch ceiling. zoomCamera switches to the overview
			// when a pinch reaches it.
			maxZoom = camera.zoom;
			colorLayer.setOpacity(0f);
			// Layer 1 is hidden and showPreview fills the overlay over unpainted cells, so the
			// overview shows painted colour and preview tiles elsewhere.
			overlayLayer.setOpacity(0.95f);
			colorPanel.fullScreen.setVisible(false);
			isFull = true;
			showPreview();
		}
		Gdx.app.log("pixel-coloring", Float.toString(camera.zoom));
	}

	public void checkIsDone() {

		int remainingCells = 0;

		if (colorPanel.getCurrentActor() != null) {

			float halfTileHeight = (float) (mapPixelHeight / (double) mapHeight) / 2;
			float halfTileWidth = (float) (mapPixelWidth / (double) mapWidth) / 2;

			// Starting half a tile in and stepping a whole tile visits one point per tile: 48 px
			// tiles over 20 rows give pixelY = 24, 72, …, 936, which is 20 rows. i and y carry the
			// cell indices.
			int y = 0;
			float pixelY = halfTileWidth;
			while (pixelY <= mapPixelHeight) {
				int i = 0;
				float pixelX = halfTileHeight;
				while (pixelX <= mapPixelWidth) {
					TiledMapTileLayer.Cell cell = colorLayer.getCell(i, y);
					// A matching cell is one still unpainted in the current colour, so zero remaining
					// cells means the colour is finished.
					if (cell != null && cell.getTile() != null && cell.getTile().getId() == colorPanel.getId() + tiledMapTilesSize) {
						remainingCells++;
					}
					i++;
					pixelX += halfTileWidth * 2;
				}
				y++;
				pixelY += halfTileHeight * 2;
			}

			// The colour's own progress receives the count of its still-covered cells. The picture
			// bar gets painted cells over paintable cells: 300 painted of 1200 gives 0.25.
			colorPanel.getCurrentActor().updateProgress(remainingCells);
			colorPanel.getActorProgressBar().setProgress((float) doneCells.size() / getSize());

			if (remainingCells == 0) {
				// Each finished colour id is added to doneIdList once. The panel moves on to
				// another colour unless this was the last one.
				colorPanel.setDoneCurrentActor();

				if (!doneIdList.contains(colorPanel.getCurrentActor().getId())) {
					doneIdList.add(colorPanel.getCurrentActor().getId());
				}
				if (doneIdList.size() != tiledSize) colorPanel.right(false);

			}

			// Every colour is done: the view switches to the overview, the panel stops, and the
			// finish is logged.
			if (doneIdList.size() == tiledSize) {
				if (!isFull) {
					zoomToggle();
				}
				colorPanel.start = false;

				if (ScreenManager.getInstance().getGameEventListener() != null) {
					ScreenManager.getInstance().getGameEventListener().logProgressFinished(ScreenManager.getInstance().getPaintingsData(), colorPanel.getDelta());
					ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Saving...");
				}

				// Adds one to a per-month completion counter keyed by the name ScreenManager
				// reports.
				prefs.putInteger(ScreenManager.getInstance().getMonthName(), prefs.getInteger(ScreenManager.getInstance().getMonthName(), 0) + 1).flush();

				// completed = true makes thumbnailSaveEnd start finishAnimation(true) after
				// saving.
				save(false, true);
			}
		}
	}

	public boolean allIsDone() {
		// Returns false until show has loaded doneIdList.
		if (doneIdList != null) {
			return doneIdList.size() == tiledSize;
		}
		return false;
	}

	public void finishAnimation(boolean finish) {
		isEnd = true;
		// Lays preview tiles over the whole picture (only over non-background cells when the map
		// has background id 1) and appends every missing cell to doneCells. The replay therefore
		// covers the whole picture: painted cells first in their painted order, then the rest row
		// by row from the top.
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int i = 0; i < mapWidth; i++) {
				if (patternLayer.getCell(i, y) != null && patternLayer.getCell(i, y).getTile() != null
						&& isBackground && patternLayer.getCell(i, y).getTile().getId() != 1) {
					overlayLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(previewTile));
					Vector2 cell = new Vector2(i, y);
					if (!doneCells.contains(cell))
						doneCells.add(cell);
				} else if (!isBackground) {
					overlayLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(previewTile));
					Vector2 cell = new Vector2(i, y);
					if (!doneCells.contains(cell))
						doneCells.add(cell);
				}
			}
		}

		// Vector2.equals compares by value, so the contains checks above stop duplicates even
		// though each cell is a new object.
		if (doneCells != null && doneCells.size() != 0) {
			currentCell = 0;
			// After 0.5 s, each tick removes one overlay tile in doneCells order. When the index
			// reaches the end, the task cancels itself and shows the end dialog once, guarded by
			// endShowed.
			timerTask = Timer.schedule(new Timer.Task() {
				@Override
				public void run() {

					if (currentCell < doneCells.size()) {
						overlayLayer.setCell((int) doneCells.get(currentCell).x, (int) doneCells.get(currentCell).y, null);
						currentCell += 1;
					} else if (currentCell == doneCells.size()) {
						timerTask.cancel();
						if (!endShowed) {
							endShowed = true;
							colorPanel.showEnd(finish);
						}
					}
				}
			}, 0.5f, 0.001f);
		}
	}

	public void shareScreenshot() {
		// Acts only when the chain preference and ScreenManager's chain flag are both on. If
		// checkPictureUrl accepts the painting, a link is created at once with an empty image
		// path; otherwise a PNG is drawn first.
		if (prefs.getBoolean("chain_enabled", false)) {
			if (ScreenManager.getInstance().isChain()) {
				if (ScreenManager.getInstance().getGameEventListener() != null) {
					if(ScreenManager.getInstance().getGameEventListener().checkPictureUrl(paintingsData)) {
						ScreenManager.getInstance().getGameEventListener().createDynamicLink(paintingsData, "");
					} else {
						ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Sharing...");
						new Timer().scheduleTask(new Timer.Task() {
							@Override
							public void run() {

								// postRunnable runs the Pixmap and texture work on the render
								// thread.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										// Each map cell becomes a 9 × 9 pixel block, so a 40 × 60
										// map yields a 360 × 540 image.
										Pixmap pixmapScreen = new Pixmap(mapWidth * 9, mapHeight * 9, Pixmap.Format.RGBA8888);

										// The texture of cell (0,0) is used as the pixel source
										// for every cell's region.
										Texture texture = patternLayer.getCell(0, 0).getTile().getTextureRegion().getTexture();

										if (!texture.getTextureData().isPrepared())
											texture.getTextureData().prepare();

										Pixmap texturePixmap = texture.getTextureData().consumePixmap();

										Pixmap pixmap = new Pixmap(9, 9, Pixmap.Format.RGBA8888);

										for (int y = 0; y < mapHeight; y++) {
											for (int x = 0; x < mapWidth; x++) {

												TextureRegion region = patternLayer.getCell(x, y).getTile().getTextureRegion();

												// The colour is read one pixel inside the region's
												// corner and flood-filled into the 9 × 9 block.
												int sampleX = region.getRegionX() + 1;
												int sampleY = region.getRegionY() + 1;

												pixmap.setColor(texturePixmap.getPixel(sampleX, sampleY));
												pixmap.fill();

												// Pixmap rows grow downward while tile rows grow
												// upward, so row y is drawn at mapHeight - 1 - y. On
												// a 20-row map, row 0 lands at pixel y 171.
												pixmapScreen.drawPixmap(pixmap, pixmap.getWidth() * x, pixmap.getHeight() * (mapHeight - 1 - y));

											}
										}
										texturePixmap.dispose();
										pixmap.dispose();
										PixmapIO.writePNG(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/share/sharePicture.png"), pixmapScreen);
										pixmapScreen.dispose();
									}
								});
								// Link creation is scheduled 0.5 s after the drawing is queued and
								// is given the path the PNG is written to.
								new Timer().scheduleTask(new Timer.Task() {
									@Override
									public void run() {
										ScreenManager.getInstance().getGameEventListener().createDynamicLink(paintingsData, "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/share/sharePicture.png");
									}
								}, 0.5f);
							}
						}, 0.5f);
					}
				}
			}
		}
	}

	public boolean showCell() {
		// Hint: scans rows from the bottom for the first cell still covered in the selected colour
		// and tweens the camera there at zoom 1.4. It does nothing after the finish animation has
		// begun.
		if (!isEnd) {
			if (isFull) {
				colorLayer.setOpacity(1f);
				overlayLayer.setOpacity(1f);
				isFull = false;
				colorPanel.fullScreen.setVisible(true);
				setDisabled(true);
			}

			int y = 0;
			float row = 0;
			// Each loop also tries one index past the map edge, where getCell finds no cell.
			while (row <= mapHeight) {
				int i = 0;
				float column = 0;
				while (column <= mapWidth) {
					TiledMapTileLayer.Cell cell = colorLayer.getCell(i, y);
					if (cell != null && cell.getTile() != null && cell.getTile().getId() == colorPanel.getId() + tiledMapTilesSize) {
						TweenManagerTools.animateCameraZoom(Assets.getTweenManager(), camera, 1.4f, RoundTo.RoundToNearest(column * tilePixelWidth, cameraPixel(camera)), RoundTo.RoundToNearest(row * tilePixelHeight, cameraPixel(camera)), .5f);
						setCameraBounds();
						// Returns true when it moved to a different cell than the previous call
						// and false when the same cell comes up again, even though the tween still
						// runs. With no matching cell it returns false.
						if (lastShownCell == null) {
							lastShownCell = cell;
							return true;
						} else {
							if (lastShownCell.equals(cell)) {
								return false;
							} else {
								lastShownCell = cell;
								return true;
							}
						}
					}
					i++;
					column += 1;
				}
				y++;
				row += 1;
			}
		}

		return false;
	}

	public void showPreview() {

		// A preview tile goes over every cell still covered on layer 1, so the overview marks
		// exactly the unpainted cells.
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int i = 0; i < mapWidth; i++) {
				if (colorLayer.getCell(i, y) != null) {
					overlayLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(previewTile));
				}
			}
		}
	}

	public void animatedZoom() {
		if (!isFull) {
			animateCameraZoom();

			if (startPosition) {
				pos = new Vector3(camera.position);
				startPosition = false;
			}
			isFull = true;
		}
	}

	public void animateCameraZoom() {
		pos = new Vector3(camera.position);
		// Tweened entry into the overview. The target zoom is floored here, so 6.4 becomes 6. The
		// layers switch only in the callback after the 0.5 s tween ends.
		TweenManagerTools.animateCameraZoom(Assets.getTweenManager(), camera, MathUtils.floor(mapPixelWidth / 720f), MathUtils.floor(mapPixelWidth / 2f), MathUtils.floor(mapPixelHeight / 2f) - 500, .5f, new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				showPreview();
				colorLayer.setOpacity(0f);
				overlayLayer.setOpacity(.95f);
			}
		});
	}

	public void interstitialBack() {
		// The notification picture is cleared for a finished painting and set to this painting
		// otherwise.
		if (allIsDone()) {
			ScreenManager.getInstance().setNotificationPicture("");
		} else {
			ScreenManager.getInstance().setNotificationPicture(paintingsData);
		}
		EventBus.getDefault().post(new EventShowHideBanner(false));
		// Hides the banner and opens the loading screen, which leads on to the map screen. The
		// last argument comes from the ad-on-exit preference.
		ScreenManager.getInstance().show(com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_LOADING, ScreenManager.getInstance().getGame(), com.jalbeza.app.pixel_art.screen.Screen.CROSS_STITCH_MAP, prefs.getBoolean("ad_on_exit_progress", false));
	}

	private void zoomCamera(final Vector3 touchPoint, final float targetZoom, final OrthographicCamera cam){
		cam.update();

		// The world point under the pinch centre is measured before and after the zoom change.
		final Vector3 worldPositionBefore = cam.unproject(touchPoint.cpy()).cpy();
		// Zoom is held between 0.8 and maxZoom. Reaching maxZoom switches to the overview, as
		// zoomToggle does.
		cam.zoom =  Math.min(maxZoom, Math.max(targetZoom, 0.8f));
		cam.update();

		final Vector3 worldPositionAfter = cam.unproject(touchPoint.cpy()).cpy();
		// Moving the camera by (before - after) keeps that point under the fingers. If it drifts
		// from x 500 to 520, the camera moves by -20.
		cam.position.add(worldPositionBefore.cpy().add(worldPositionAfter.cpy().scl(-1)));
		if(cam.zoom >= maxZoom) {
			centerCamera();
			colorLayer.setOpacity(0f);
			overlayLayer.setOpacity(.95f);
			isFull = true;
			colorPanel.fullScreen.setVisible(false);
			showPreview();
		}
	}

	public boolean getBucketMode() {return bucketMode;}

	public void setBucketMode(boolean bucketMode) {
		this.bucketMode = bucketMode;
	}

	/**
	 * Toggle read by showAllCells. Each call flips it.
	 */
	private boolean showAllTester = true;
	private boolean bucketMode = false;

	/**
	 * Fills every covered cell of the selected colour in one pass. Then it checks completion,
	 * leaves bucket mode and consumes one bucket from the panel's bucket count.
	 */
	private void useBucket(){

		float halfTileHeight = (float) (mapPixelHeight / (double) mapHeight) / 2;
		float halfTileWidth = (float) (mapPixelWidth / (double) mapWidth) / 2;

		int y = 0;
		float pixelY = halfTileWidth;
		while (pixelY <= mapPixelHeight) {
			int i = 0;
			float pixelX = halfTileHeight;
			while (pixelX <= mapPixelWidth) {

				TiledMapTileLayer.Cell cellPattern = patternLayer.getCell(i, y);

				TiledMapTileLayer.Cell colorCell = colorLayer.getCell(i, y);
				if (colorCell != null && cellPattern.getTile().getId() == colorPanel.getId()) {

					colorLayer.setCell(i, y, null);

					doneCells.add(new Vector2(i, y));

					tappedFields++;

				}
				i++;
				pixelX += halfTileWidth * 2;
			}

			y++;
			pixelY += halfTileHeight * 2;

		}
		checkIsDone();
		bucketMode = false;
		colorPanel.bucketActor.subCount();
	}

	public void resetGame() {
		// Progress is wiped and every paintable cell gets its cover tile again, using pattern id +
		// firstIdLetters - offset as in tiledMapTilesSize. Background cells (id 1) stay uncovered
		// on background maps.
		doneIdList.clear();
		doneCells.clear();
		colorPanel.clearDoneActors();

		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int i = 0; i < mapWidth; i++) {
				if (isBackground) {
					if (patternLayer.getCell(i, y).getTile().getId() != 1) {
						colorLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(tiledMapTilesLetters.getTile(patternLayer.getCell(i, y).getTile().getId() + firstIdLetters - offset)));
					}
				} else {
					colorLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(tiledMapTilesLetters.getTile(patternLayer.getCell(i, y).getTile().getId() + firstIdLetters - 1)));
				}
			}
		}

		// isFull is forced false, so the following zoomToggle enters the overview.
		isNewGame = true;
		setDisabled(false);
		isFull = false;
		zoomToggle();
	}

	public void showAllCells() {
		// Alternate calls uncover everything and re-lay all cover tiles. doneCells and doneIdList
		// are left untouched.
		if (showAllTester) {
			for (int y = mapHeight - 1; y >= 0; y--) {
				for (int i = 0; i < mapWidth; i++) {
					if (colorLayer.getCell(i, y) != null) {

						colorLayer.setCell(i, y, null);
						overlayLayer.setCell(i, y, null);
					}
				}
			}
		} else {
			for (int y = mapHeight - 1; y >= 0; y--) {
				for (int i = 0; i < mapWidth; i++) {

					if (isBackground) {
						if (patternLayer.getCell(i, y).getTile().getId() != 1) {
							colorLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(tiledMapTilesLetters.getTile(patternLayer.getCell(i, y).getTile().getId() + firstIdLetters - offset)));
						}
					} else {
						colorLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(tiledMapTilesLetters.getTile(patternLayer.getCell(i, y).getTile().getId() + firstIdLetters - 1)));
					}
				}
			}
		}
		showAllTester = !showAllTester;
	}

	public void position(float x, float y) {
		// x is negated so a rightward screen delta moves the view the same way a drag does in
		// pan(), then the position is clamped.
		Vector3 position = new Vector3(-x, y, 0);
		camera.position.add(RoundTo.RoundToNearest(position.x, cameraPixel(camera)), RoundTo.RoundToNearest(position.y, cameraPixel(camera)), 0);
		setCameraBounds();
	}

	public void setCameraBounds() {

		// The view may run 100 units times zoom past the left, right and top map edges and 300
		// units times zoom past the bottom. At zoom 1.4 with a 720-unit world, x must be at least
		// 504 - 140 = 364. Results are floored to whole units.
		camera.position.x = MathUtils.floor(
				MathUtils.clamp(camera.position.x,
						-100 * camera.zoom + viewport.getWorldWidth() / 2 * camera.zoom,
						(mapPixelWidth - viewport.getWorldWidth() / 2 * camera.zoom + 100 * camera.zoom)));
		camera.position.y = MathUtils.floor(
				MathUtils.clamp(camera.position.y,
						-300 * camera.zoom + viewport.getWorldHeight() / 2 * camera.zoom,
						mapPixelHeight - viewport.getWorldHeight() / 2 * camera.zoom + 100 * camera.zoom));
		camera.update();

	}

	@Override
	public void render(float delta) {
		try{
			// Clears to the background colour, updates, then draws the map, the panel stage and
			// the game stage. Any Throwable in a frame is logged at debug level instead of
			// propagating.
			Gdx.gl20.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);
			Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
			update(delta);


			renderer.render();
			colorPanel.render(delta);
			spriteBatch.setProjectionMatrix(colorPanel.stage.getCamera().combined);
			colorPanel.stage.draw();
			gameStage.draw();

			// The back key is polled each frame; show() asked the input system to catch it.
			if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) backPressed();
		} catch(Throwable e) {
			Gdx.app.debug("pixel-coloring", "Throwable", e);
		}
	}

	public void update(float delta) {
		handleInput(delta);
		camera.update();
		renderer.setView(camera);
		gameStage.act(delta);
		if (colorPanel != null && colorPanel.stage != null) {
			colorPanel.stage.act(delta);
		}
	}

	private void handleInput(float deltaTime) {
		// Only in two-finger mode (oneFingerScroll off), where touchDragged on pointer 1 sets
		// isScroll. Raw pointer deltas are scaled by 100 × zoom × deltaTime: at zoom 1.4 and 1/60
		// s, a 10 px delta moves about 23.3 units.
		if (isScroll && isFull == false && !oneFingerScroll) {
			scrollScaleX = (int) Math.floor(100 * camera.zoom);
			scrollScaleY = (int) Math.floor(100 * camera.zoom);

			float x = Gdx.input.getDeltaX() * scrollScaleX * deltaTime,
					y = Gdx.input.getDeltaY() * scrollScaleY * deltaTime;

			if (checkClickPosition(Gdx.input.getY())) {
				Vector3 position = new Vector3(-x, y, 0);
				camera.translate(RoundTo.RoundToNearest(position.x, cameraPixel(camera)), RoundTo.RoundToNearest(position.y, cameraPixel(camera)), 0);
				setCameraBounds();
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		try{
			// The viewport height is divided by Game.scallingFactor, matching the world height
			// chosen in show().
			viewport.update(width,(int) (height / Game.scallingFactor));
			if (colorPanel != null) {
				colorPanel.resize(width, height);
			}
		} catch(Throwable e) {
			Gdx.app.debug("pixel-coloring", "Throwable", e);
		}
	}

	@Override
	public void pause() {
		Gdx.app.log("Save\u00a0check:", "pause");
		Assets.saveGame();
		// Progress is saved on pause unless the panel is already exiting.
		if (colorPanel != null && !colorPanel.isExit)
			save(false,false);
	}

	@Override
	public void resume() {
		EventBus.getDefault().post(new EventScreenName(EventScreenName.ScreenName.PlayScreen, PlayScreen.class));
		Gdx.app.log("Save\u00a0check:", "resume");
	}

	@Override
	public void hide() {
		Gdx.app.log("Save\u00a0check:", "hide");
		// A map that fails to load leaves show() before the panel exists.
		if (colorPanel != null) colorPanel.hide();
	}

	@Override
	public void dispose () {
		try{
			gameStage.clear();
			gameStage.dispose();
			// Disposing the map also releases its tileset textures; renderer and batch are
			// disposed separately.
			map.dispose();
			colorPanel.dispose();
			renderer.dispose();
			spriteBatch.dispose();
		} catch(Throwable e) {
			Gdx.app.debug("pixel-coloring", "Throwable", e);
		}
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}

	@Override
	public void show() {
		if (ScreenManager.getInstance().getGameEventListener() != null) {
			ScreenManager.getInstance().getGameEventListener().setCurrentScreenName("Play_Screen");
		}

		spriteBatch = new SpriteBatch();
		camera = new OrthographicCamera();
		viewport = new StretchViewport(720, 1280f / Game.scallingFactor, camera);
		camera.zoom = 1.4f;

		currentMap = CurrentMap.getInstance();
		doneIdList = currentMap.getDone();
		idList = new ArrayList<Integer>();

		// A missing done list schedules a toast and a return to the map screen after 0.5 s. Setup
		// below still continues in the meantime.
		if (doneIdList == null) {
			new Timer().scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					ScreenManager.getInstance().getGameEventListener().showToastText("Picture is broken. Try start new game");
					interstitialBack();
				}
			}, 0.5f);
		}

		isSub = prefs.getBoolean("is-sub-active", false);

		// A new game loads the downloaded TMX; a continued game loads the working copy that
		// xmlParser writes.
		String path = isNewGame ? Gdx.files.getExternalStoragePath() + "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + paintingsData + ".tmx"
				: Gdx.files.getExternalStoragePath() + "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + paintingsData + ".tmx";

		mapLoader = new TmxMapLoader(new AbsoluteFileHandleResolver());
		TmxMapLoader.Parameters parameters = new TmxMapLoader.Parameters();
		// Nearest filtering keeps tile edges sharp when zoomed.
		parameters.textureMinFilter = Texture.TextureFilter.Nearest;
		parameters.textureMagFilter = Texture.TextureFilter.Nearest;
		try {
			map = mapLoader.load(path, parameters);
		} catch (Exception e) {

			Gdx.app.log("MapLoader", "error", e);
			copyFiles();
			if (ScreenManager.getInstance().getGameEventListener() != null) {
				ScreenManager.getInstance().getGameEventListener().showToastText("Some files is missing or picture file is broken. Try again or start new game");
				ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Loading...");
				ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
			}
			// After a load failure the method returns before the renderer, layers and panel exist.
			interstitialBack();
			return;

		}

		renderer = new OrthogonalTiledMapRenderer(map);

		// Tileset order is fixed: 0 holds pattern tiles, 1 the cover tiles, and 2 the disabled
		// tile followed by the preview tile.
		tiledMapTiles = map.getTileSets().getTileSet(0);
		tiledMapTilesLetters = map.getTileSets().getTileSet(1);
		firstId = map.getTileSets().getTileSet(2).getProperties().get("firstgid", Integer.class);
		disabledTile = map.getTileSets().getTileSet(2).getTile(firstId);
		previewTile = map.getTileSets().getTileSet(2).getTile(firstId + 1);
		firstIdLetters = map.getTileSets().getTileSet(1).getProperties().get("firstgid", Integer.class);

		mapWidth = map.getProperties().get("width", Integer.class);
		mapHeight = map.getProperties().get("height", Integer.class);
		tilePixelWidth = map.getProperties().get("tilewidth", Integer.class);
		tilePixelHeight = map.getProperties().get("tileheight", Integer.class);
		backgroundProperties = map.getProperties().get("isBackground");
		mapPixelWidth = mapWidth * tilePixelWidth;
		mapPixelHeight = mapHeight * tilePixelHeight;

		isBackground = backgroundProperties != null;

		offset = 1;
		// Background maps shift both the cover firstgid and offset by one, which leaves
		// tiledMapTilesSize unchanged.
		if (isBackground) {
			firstIdLetters = firstIdLetters + 1;
			offset = offset + 1;
		}

		gameStage = new Stage(viewport, spriteBatch);

		// Initial view centred 160 units left of the world centre, scaled by the starting zoom
		// 1.4.
		camera.position.set((viewport.getWorldWidth() / 2 - 160) * camera.zoom, viewport.getWorldHeight() / 2 * camera.zoom, 0);

		patternLayer = (TiledMapTileLayer) map.getLayers().get(0);
		colorLayer = (TiledMapTileLayer) map.getLayers().get(1);
		overlayLayer = (TiledMapTileLayer) map.getLayers().get(2);

		tiledMapTilesSize = firstIdLetters - offset;

		colorPanel = new ColorPanel(spriteBatch, this, tiledMapTiles, isBackground);

		// The first setInputProcessor is replaced at once by the multiplexer below.
		GestureDetector detector = new GestureDetector(this);
		detector.setLongPressSeconds(0.1f);
		Gdx.input.setInputProcessor(detector);

		// Processors run in this order and a true return stops the rest. The panel stage and panel
		// see touches first; the gesture listener and this screen's raw handlers return false, so
		// both run.
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(colorPanel.stage);
		multiplexer.addProcessor(colorPanel);
		multiplexer.addProcessor(gameStage);
		multiplexer.addProcessor(detector);
		multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);

		oneFingerScroll = prefs.getBoolean("one_finger", true);

		// doneCells is built only once per instance and seeded from the saved paint order when
		// there is one.
		if (doneCells == null) {
			doneCells = new ArrayList<Vector2>(getSize());

			if (currentMap.getDoneOrder() != null) {
				doneCells.addAll(currentMap.getDoneOrder());
			}
		}

		// A fresh screen opens in the overview.
		if (!isFull)
			zoomToggle();

		// A finished picture replays its reveal immediately, with finish = false passed to the end
		// dialog.
		if (allIsDone()) {
			finishAnimation(false);
		}

		if (ScreenManager.getInstance().getGameEventListener() != null) {
			ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Loading...");
			ScreenManager.getInstance().getGameEventListener().logProgressStarted(currentMap.getMapName(), currentMap.getProgress());
		}

		checkIsDone();

		checkPODConditions();

		EventBus.getDefault().post(new EventShowHideBanner(true));
		EventBus.getDefault().post(new EventScreenName(EventScreenName.ScreenName.PlayScreen, PlayScreen.class));
	}

	private void setColorsVisible() {

		// Works out which cells are on screen above the panel band and gives the panel the
		// distinct pattern ids found there.
		int panelHeight, panelRows;

		if (isSub) {
			panelHeight = (int) (90f / Game.scallingFactor);
			panelRows = panelHeight / (int) (tilePixelWidth / camera.zoom);
		} else {
			panelHeight = (int) (210f / Game.scallingFactor);
			panelRows = panelHeight / (int) (tilePixelWidth / camera.zoom);
		}

		idList.clear();

		// On-screen tile size is tilePixelWidth / zoom, truncated: 48 / 1.4 gives 34, so 720 / 34
		// = 21 columns.
		int visibleColumns = 720 / (int) (tilePixelWidth / camera.zoom);
		int visibleRows = (int) (1280 / Game.scallingFactor) / (int) (tilePixelHeight / camera.zoom);
		int rowsAbovePanel = visibleRows - panelRows;

		// The cell range starts at the view's left edge and at the top of the panel band, both
		// converted to world units by zoom.
		int startX = calculatePosition(camera.position.x - viewport.getWorldWidth() / 2 * camera.zoom, tilePixelWidth);
		int startY = calculatePosition(camera.position.y - viewport.getWorldHeight() / 2 * camera.zoom + panelHeight * camera.zoom, tilePixelWidth);

		int endX = startX + visibleColumns;
		int endY = startY + rowsAbovePanel;

		for (int y = startY; y <= endY; y++) {
			for (int x = startX; x <= endX; x++) {
				TiledMapTileLayer.Cell cellPattern = patternLayer.getCell(x, y);
				if (cellPattern != null) {
					if (!idList.contains(cellPattern.getTile().getId()))
						idList.add(cellPattern.getTile().getId());
				}
			}
		}

		colorPanel.changeColorsList(idList, isBackground);
	}

	public void setTiledSize(int size) {
		tiledSize = size;
	}

	public int getAllCells(int id) {
		// Counts cells whose pattern id equals id, scanning every cell.
		int num = 0;
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int i = 0; i < mapWidth; i++) {
				if (patternLayer.getCell(i, y).getTile().getId() == id) {
					num++;
				}
			}
		}

		return num;
	}

	public void clearTemp() {
		FileHandle tempDir = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/.temp/");

		if (tempDir.exists() && tempDir.isDirectory()) {
			tempDir.deleteDirectory();
		}
	}

	public void save(boolean leaving, boolean completed) {
		Gdx.app.log("Save check", "Save start");
		// Reports the taps since the last save and resets the counter before building the data.
		sendTapEvent();

		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder stringBuilderPreview = new StringBuilder();
		currentDoneStatus = 0;
		backgroundCells = 0;
		// Rows are written from the top down, since TMX CSV data lists the top row first while
		// layer row 0 is the bottom.
		for (int y = mapHeight - 1; y >= 0; y--) {
			for (int i = 0; i < mapWidth; i++) {

				if (colorLayer.getCell(i, y) != null && colorLayer.getCell(i, y).getTile() != null) {
					stringBuilder.append(colorLayer.getCell(i, y).getTile().getId()).append(",");
				} else {
					// An uncovered cell is written as 0 and counted as painted.
					stringBuilder.append("0").append(",");
					currentDoneStatus = currentDoneStatus + 1;
				}

				if (overlayLayer.getCell(i, y) != null && overlayLayer.getCell(i, y).getTile() != null) {
					stringBuilderPreview.append(overlayLayer.getCell(i, y).getTile().getId()).append(",");
				} else {
					stringBuilderPreview.append("0").append(",");
				}

				// On background maps, cells with pattern id 1 are counted so saveState can leave
				// them out of the percentage.
				if (patternLayer.getCell(i, y) != null && patternLayer.getCell(i, y).getTile() != null && isBackground) {
					if (patternLayer.getCell(i, y).getTile().getId() == 1)
						backgroundCells = backgroundCells + 1;
				}
			}
			stringBuilder.append("\r\n");
			stringBuilderPreview.append("\r\n");
		}

		String colorData = stringBuilder.toString();
		// trim drops the final line break and substring drops the trailing comma, so "5,0,\r\n"
		// ends as "5,0".
		colorData = colorData.trim();
		colorData = colorData.substring(0, colorData.length() - 1);

		String previewData = stringBuilderPreview.toString();
		previewData = previewData.trim();
		previewData = previewData.substring(0, previewData.length() - 1);

		// The JSON state is written first, then the TMX, then the follow-up action.
		saveState();

		xmlParser(colorData, previewData);

		thumbnailSaveEnd(leaving, completed);

		Gdx.app.log("Save check", "Save end");
	}

	public void saveState() {
		Gdx.app.log("Save check", "Save state start");
		FileHandle mapFile = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + paintingsData + ".json");
		FileHandle doneCellsFile = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + paintingsData + "_anim.json");
		Gdx.app.log("pixel-coloring", "currentDoneStatus: " + currentDoneStatus + " backgroundCells: " + backgroundCells + " mapWidth*mapHeight: " + mapWidth * mapHeight + " all: " + (mapWidth * mapHeight - backgroundCells));
		// Background cells count as uncovered, so they are removed from both parts. With 1200
		// cells, 200 background and 700 uncovered, progress is (700 - 200) / 1000 × 100 = 50.
		float progress = ((currentDoneStatus - backgroundCells) / ((mapWidth * mapHeight) - backgroundCells)) * 100;

		// Values below 1 are raised to 1.
		if (progress < 1) {
			progress = 1;
		}

		Map map = new Map();
		map.setMapName(currentMap.getMapName());
		map.setTime(Float.toString(colorPanel.getDelta()));
		map.setDone(doneIdList);

		map.setProgress((int) progress);
		// The same percentage is kept in preferences under map_ plus the painting name.
		prefs.putInteger("map_" + paintingsData, (int) progress).flush();
		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.create();
		String jsonString = gson.toJson(map);

		//save done points
		DonePointsData donePoints = new DonePointsData();
		// A save before show has built doneCells writes an empty list.
		if (doneCells == null) doneCells = new ArrayList<Vector2>(getSize());
		List<Vector2> vectorList = new ArrayList<Vector2>(doneCells);
		donePoints.setVector(vectorList);
		String strDonePoints = gson.toJson(donePoints);

		// The directory is created if missing before either file is written.
		if (!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/").exists()) {
			Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/").mkdirs();
		}
		mapFile.writeString(jsonString, false);
		doneCellsFile.writeString(strDonePoints, false);
		Gdx.app.log("Save check", "Save state end");

	}

	public void xmlParser(String colorData, String previewData) {
		Gdx.app.log("Save check", "XML Parse start");
		XmlReader reader = new XmlReader();
		XmlReader.Element element = null;
		try {
			// The downloaded TMX serves as the template; only the data of layers 1 and 2 is
			// replaced before the result goes to the working copy.
			element = reader.parse(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + paintingsData + ".tmx"));

			Array<XmlReader.Element> layers = element.getChildrenByName("layer");
			XmlReader.Element layerData = layers.get(1).getChildByName("data");
			layerData.setText(colorData);

			layerData = layers.get(2).getChildByName("data");
			layerData.setText(previewData);

			// Opened only now: opening truncates the working copy, which a failed parse must keep.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + paintingsData + ".tmx").write(false)));
			XmlWriter xmlWriter = new XmlWriter(writer);
			xmlWriter.text(element);
			xmlWriter.flush();
			xmlWriter.close();

			// Image files are copied next to the working TMX after it is written.
			copyFiles();

			Gdx.app.log("pixel-coloring", "Done");
		} catch (Exception e) {
			Gdx.app.log("pixel-coloring", e.toString());
			if (ScreenManager.getInstance().getGameEventListener() != null) {
				ScreenManager.getInstance().getGameEventListener().sendErrorEvent(e);
				ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Saving...");
			}
		}
		Gdx.app.log("Save check", "XML Parse end");
	}

	private void backPressed() {
		// Back closes the first open dialog in this order. Only when none is open does it exit
		// through the panel.
		if (colorPanel.unlockPictureDialog != null && colorPanel.unlockPictureDialog.isVisible()) {
			colorPanel.unlockPictureDialog.setVisible(false);
		} else if (colorPanel.chooseDialog != null && colorPanel.chooseDialog.isVisible() && colorPanel.chooseDialog.getStage() != null) {
			colorPanel.chooseDialog.addAction(Actions.removeActor());
		} else if (colorPanel.loadingWindow != null && colorPanel.loadingWindow.isVisible() && colorPanel.loadingWindow.getStage() != null) {
			colorPanel.loadingWindow.addAction(Actions.removeActor());
		} else if (Assets.getRewardDialog() != null && Assets.getRewardDialog().isVisible() && Assets.getRewardDialog().getStage() != null) {
			Assets.getRewardDialog().hide();
		} else {
			colorPanel.exit();
		}
	}

	public static float cameraPixel(OrthographicCamera camera){
		// Screen pixels per viewport unit along the limiting axis. A 1080 × 1920 screen with a 720
		// × 1280 viewport has equal aspects, so it returns 1080 / 720 = 1.5.
		int gw = Gdx.graphics.getWidth();
		int gh = Gdx.graphics.getHeight();
		float cw = camera.viewportWidth;
		float ch = camera.viewportHeight;

		return (gw / (float)gh > cw / ch) ? gh / ch : gw / cw;
	}

	private void sendTapEvent() {
		// Posts the tap count since the last save together with three achievement thresholds.
		EventAchievement event = new EventAchievement(tappedFields,EventAchievement.AchievementType.FIELD_1K,EventAchievement.AchievementType.FIELD_2K,EventAchievement.AchievementType.FIELD_10K);

		EventBus.getDefault().post(event);

		// Resetting here means each save reports only the taps made since the previous one.
		tappedFields = 0;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// touchPoint keeps the screen point with y flipped to a bottom origin; positionPoint keeps
		// the same point in world space.
		touchPoint.set(x, Gdx.graphics.getHeight() - y - 1, 0);
		positionPoint.set(x, y, 0);
		camera.unproject(positionPoint);
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Gdx.app.log("pixel-coloring","touchUp "+ pointer +" " + isScroll);
		// After a scroll the visible-colour list is rebuilt.
		if (isScroll) {
			setColorsVisible();
		}
		// isScroll stays set for 0.1 s after release, so a tap arriving within that window is
		// ignored by tap().
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				isScroll = false;
			}
		}, 0.1f);

		longPress = false;

		return false;
	}

	private Vector3 touchPoint = new Vector3();
	private Vector3 positionPoint = new Vector3();

	private TiledMapTileLayer.Cell lastShownCell;

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// A drag by the second pointer counts as scrolling: it drives handleInput in two-finger
		// mode and blocks tap painting.
		if (pointer == 1) {
			isScroll = true;
		}

		touchPoint.set(x, Gdx.graphics.getHeight() - y - 1, 0);
		positionPoint.set(x, y, 0);
		camera.unproject(positionPoint);
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	public void makeScreen(boolean share) {
		if (ScreenManager.getInstance().getGameEventListener() != null) {
			if (share) {
				ScreenManager.getInstance().getGameEventListener().showProgressBar(true, "Share...");
			}
		}

		// Same 9-pixel-per-cell render as shareScreenshot, but run directly on the calling thread.
		Pixmap pixmapScreen = new Pixmap(mapWidth * 9, mapHeight * 9, Pixmap.Format.RGBA8888);

		Texture texture = patternLayer.getCell(0, 0).getTile().getTextureRegion().getTexture();

		if (!texture.getTextureData().isPrepared())
			texture.getTextureData().prepare();

		Pixmap texturePixmap = texture.getTextureData().consumePixmap();

		Pixmap pixmap = new Pixmap(9, 9, Pixmap.Format.RGBA8888);

		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++) {

				TextureRegion region = patternLayer.getCell(x, y).getTile().getTextureRegion();

				int sampleX = region.getRegionX() + 1;
				int sampleY = region.getRegionY() + 1;

				pixmap.setColor(texturePixmap.getPixel(sampleX, sampleY));
				pixmap.fill();

				pixmapScreen.drawPixmap(pixmap, pixmap.getWidth() * x, pixmap.getHeight() * (mapHeight - 1 - y));

			}
		}
		texturePixmap.dispose();
		pixmap.dispose();

		// Sharing writes share.png and posts EventSharePhoto. Otherwise the PNG goes to
		// ColoringPages under the painting name and the listener receives that path.
		if (share) {
			PixmapIO.writePNG(Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/share/share.png"), pixmapScreen);
			pixmapScreen.dispose();

			EventSharePhoto event = new EventSharePhoto();
			EventBus.getDefault().post(event);

		} else {

			PixmapIO.writePNG(Gdx.files.external("ColoringPages/" + paintingsData + ".png"), pixmapScreen);
			pixmapScreen.dispose();

			if (ScreenManager.getInstance().getGameEventListener() != null) {
				ScreenManager.getInstance().getGameEventListener().finishScreen("ColoringPages/" + paintingsData + ".png");
			}
		}
	}

	public void thumbnailSaveEnd(boolean leaving, boolean completed) {
		if (ScreenManager.getInstance().getGameEventListener() != null) {
			ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Saving...");
		}

		// A leaving save clears the temp folder and returns to the map screen. A completed save
		// starts the reveal with finish = true. Otherwise the progress bar is hidden.
		if (leaving) {
			clearTemp();
			interstitialBack();
		} else if (completed) {
			finishAnimation(true);
		} else {
			if (ScreenManager.getInstance().getGameEventListener() != null) {
				ScreenManager.getInstance().getGameEventListener().showProgressBar(false, "Saving...");
			}
		}
	}

	public void setDisabled(boolean add) {

		float halfTileHeight = (float) (mapPixelHeight / (double) mapHeight) / 2;
		float halfTileWidth = (float) (mapPixelWidth / (double) mapWidth) / 2;

		int y = 0;
		float pixelY = halfTileWidth;
		while (pixelY <= mapPixelHeight) {
			int i = 0;
			float pixelX = halfTileHeight;
			while (pixelX <= mapPixelWidth) {

				TiledMapTileLayer.Cell cell = patternLayer.getCell(i, y);

				TiledMapTileLayer.Cell colorCell = colorLayer.getCell(i, y);

				if (add) {
					if (colorCell != null && cell.getTile().getId() != colorPanel.getId()) {
						overlayLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(disabledTile));
					}
				}

				// A covered cell of another colour gets the disabled tile; a covered cell of the
				// selected colour has its overlay cleared. Uncovered cells keep their overlay.
				if (colorCell != null && cell.getTile().getId() != colorPanel.getId()) {
					overlayLayer.setCell(i, y, new TiledMapTileLayer.Cell().setTile(disabledTile));
				} else if (colorCell != null && cell.getTile().getId() == colorPanel.getId()) {
					overlayLayer.setCell(i, y, null);
				}

				i++;
				pixelX += halfTileWidth * 2;
			}
			y++;
			pixelY += halfTileHeight * 2;
		}
	}

	public int getSize() {
		// Paintable cell count: all cells, minus those with pattern id 1 on background maps.
		if (isBackground) {
			int sizeBackground = 0;
			for (int y = mapHeight - 1; y >= 0; y--) {
				for (int i = 0; i < mapWidth; i++) {
					if (patternLayer.getCell(i, y).getTile().getId() == 1) {
						sizeBackground++;
					}
				}
			}

			return (mapWidth * mapHeight) - sizeBackground;
		}
		return mapWidth * mapHeight;
	}

	public String getPaintingsData() {
		return paintingsData;
	}

	public PlayScreen(boolean newGame, boolean fromGallery) {
		// Records the screen location and flags and takes the painting name from ScreenManager.
		ScreenManager.getInstance().setScreenLocation(ScreenLocation.GAME_SCREEN);
		isNewGame = newGame;
		isFromGallery = fromGallery;
		paintingsData = ScreenManager.getInstance().getPaintingsData();

		// Files are copied at construction, before show() loads the TMX.
		copyFiles();
	}

	public void copyFiles() {
		FileHandle downloadedImage = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + paintingsData + ".png");
		FileHandle workingImage = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/" + paintingsData + ".png");


		// The downloaded painting image is copied to the working folder only when no working copy
		// exists yet.
		if (!workingImage.exists() && downloadedImage.exists()) {
			downloadedImage.copyTo(workingImage);
		}

		FileHandle lettersAsset = Gdx.files.internal("paintings/litery_48.png");
		FileHandle workingLetters = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48.png");
		if (!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/ litery_48.png").exists()) {
			lettersAsset.copyTo(workingLetters);
		}

		FileHandle lettersNewAsset = Gdx.files.internal("paintings/litery_48_new.png");
		FileHandle workingLettersNew = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/litery_48_new.png");
		if (!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/ litery_48_new.png").exists()) {
			lettersNewAsset.copyTo(workingLettersNew);
		}

		FileHandle mistakeAsset = Gdx.files.internal("paintings/mistake.png");
		FileHandle workingMistake = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/mistake.png");
		// The bundled mistake.png is copied to the working and download folders only where it is
		// missing.
		if (!workingMistake.exists()) {
			mistakeAsset.copyTo(workingMistake);
		}

		FileHandle downloadLettersAsset = Gdx.files.internal("paintings/litery_48.png");
		FileHandle downloadLettersNewAsset = Gdx.files.internal("paintings/litery_48_new.png");
		FileHandle downloadMistakeAsset = Gdx.files.internal("paintings/mistake.png");

		FileHandle downloadLetters = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48.png");
		FileHandle downloadLettersNew = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/litery_48_new.png");

		FileHandle downloadMistake = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/mistake.png");

		if (!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/ litery_48.png").exists()) {
			downloadLettersAsset.copyTo(downloadLetters);
		}

		if (!Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/ litery_48_new.png").exists()) {
			downloadLettersNewAsset.copyTo(downloadLettersNew);
		}

		if (!downloadMistake.exists()) {
			downloadMistakeAsset.copyTo(downloadMistake);
		}
	}
}
