/*
 * Interface constants, implicitly public static final, naming storage folders and files, particle
 * effect paths and UI skin files as relative paths.
 */
package com.jalbeza.app.pixel_art.assets;

public interface Paths {

	String galleryFile = "ColoringPages/";
	String RootDirectory = "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/";
	/**
	 * Built by string concatenation from RootDirectory, so changing the root also moves the temp,
	 * share and external thumbnail paths.
	 */
	String TempPath = RootDirectory + ".temp/";
	String SharePictureThumbnail = RootDirectory + "share/sharePicture.png";
	String shareFile = RootDirectory + "share/share.png";
	String ThumbnailsExternal = RootDirectory + ".thumbnails/";
	String Thumbnails = "thumbnails/";
	/**
	 * Written out as a full literal rather than built from RootDirectory, so it does not follow
	 * changes to the root.
	 */
	String DownloadedMapsPath = "Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/";

	String PARTICLES_STARS = "particles/stars.part";
	String PARTICLES_PARTICLE = "particles";
	String PARTICLES_STARS_WHITE = "particles/starsWhite.part";
	String PARTICLES_STARS_GIFT = "particles/stars_particles";
	String PARTICLES_STARS_UNLOCK = "particles/starsUnlock.part";
	String PARTICLES_CONFETTI = "particles/confetti";

	String DialogSkin = "ui/dialog_skin.json";
	String DialogSkinAtlas = "ui/dialog_skin.atlas";
	String DefaultSkin = "ui/uiskin.json";
	String DefaultSkinApprater = "ui/skinApprater.json";
}
