/*
 * Holds one downloadable template's button and fills that button's thumbnail the first time the
 * table is drawn. It looks in external storage for a file named after the last path segment of the
 * thumb URL. If the file is absent it downloads through Assets.createTexture; otherwise it loads
 * it, preferring a "started" thumbnail when Assets reports one. The main paths write to
 * imageButton, so setImageButton must run before the first draw, while the fallback path writes to
 * the table's first child.
 */
package com.jalbeza.app.pixel_art.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.jalbeza.app.pixel_art.assets.Assets;
import com.jalbeza.app.pixel_art.data.CustomTemplateButton;
import com.jalbeza.app.pixel_art.data.DownloadableContentData;
import com.jalbeza.app.pixel_art.listeners.DownloadIconListener;

public class CustomTable extends Table {

    /**
     * Set after the first load attempt whatever its outcome, so the lookup runs once per table.
     */
    private boolean isIconDownloaded = false;

    private DownloadableContentData template;

    private CustomTemplateButton imageButton = null;

    public CustomTable(DownloadableContentData template) {
        this.template = template;
    }

    /*check if thumb exist in external directory*/
    private boolean checkIsTemplateThumbDownloaded(DownloadableContentData contentData) {
        // Only checks that the file exists. For a URL ending in "a/b/cat.png" the name is
        // "cat.png", and a URL with no "/" uses the whole string because lastIndexOf returns -1.
        return Assets.isFileExists("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + contentData.getThumbUrl().substring(contentData.getThumbUrl().lastIndexOf("/") + 1));
    }


    /**
     * Returns true whenever a thumbnail was assigned. When both files exist, the started thumbnail
     * replaces the downloaded one.
     */
    private boolean checkThumbExistsAndSetAsIcon(DownloadableContentData contentData) {
        /*Asset thumb name is the part of thumbUrl after the last "/"*/
        String assetName = getThumbNameFromUrl(contentData);

        Texture assetThumb = Assets.getTextureExternal("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + assetName);
        if (assetThumb != null) {
            if (Assets.isThumbnailsStartedExist(getThumbNameFromUrl(contentData))) {
                assetThumb = Assets.getTextureExternal(Assets.getThumbnailsPath(assetName, true));
            }
            this.imageButton.setThumb(assetThumb);
            return true;
        } else if (Assets.isThumbnailsStartedExist(getThumbNameFromUrl(contentData))) {
            Texture startedThumb = Assets.getTextureExternal(Assets.getThumbnailsPath(assetName, true));
            this.imageButton.setThumb(startedThumb);
            return true;
        }
        return false;
    }

    private void downloadAndSetIcon() {
        if (!checkIsTemplateThumbDownloaded(this.template)) {
            Assets.createTexture(this.template.getThumbUrl(), new DownloadIconListener() {
                @Override
                public void downloadEndedSuccess(Texture newThumb) {
                    // Shows the downloaded texture at once, then rechecks storage, which may swap
                    // in a started thumbnail.
                    CustomTable.this.imageButton.setThumb(newThumb);
                    checkThumbExistsAndSetAsIcon(CustomTable.this.template);
                }

                /*If downloading thumb failed - try to set icon again from filesystem*/
                @Override
                public void downloadEndedFalse() {
                    // A failed download still falls back to any thumbnail already in storage.
                    checkThumbExistsAndSetAsIcon(CustomTable.this.template);
                }
            });
        } else {
            if (!checkThumbExistsAndSetAsIcon(this.template)) {
                // Casts child 0 to CustomTemplateButton, so the table's first child must be that
                // button.
                if (((CustomTemplateButton) getChildren().get(0)).getThumb() == null) {
                    // Defers the fallback to the render thread's next frame.
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            String assetName = getThumbNameFromUrl(CustomTable.this.template);
                            /*asset name is same as file name*/
                            FileHandle assetFile = Gdx.files.external("Android/data/com.smoothbytes.app.coloring.pages.pixel/files/download/" + assetName);
                            if (assetFile != null && assetFile.exists()) {
                                Texture thumbnail = Assets.getTextureExternal(assetFile.path());
                                if (thumbnail != null) {
                                    ((CustomTemplateButton) getChildren().get(0)).setThumb(thumbnail);
                                }
                            } else {
                                Assets.createTexture(CustomTable.this.template.getThumbUrl(), new DownloadIconListener() {
                                    @Override
                                    public void downloadEndedSuccess(Texture newThumb) {
                                        ((CustomTemplateButton) getChildren().get(0)).setThumb(newThumb);
                                    }

                                    @Override
                                    public void downloadEndedFalse() {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    private String getThumbNameFromUrl(DownloadableContentData contentData) {
        return contentData.getThumbUrl().substring(contentData.getThumbUrl().lastIndexOf("/") + 1);
    }


    @Override
    public void clear() {
        // Releases the template reference along with the table's contents.
        template = null;
        super.clear();
    }

    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The first draw starts the thumbnail lookup, so tables that are never drawn never load or
        // download anything.
        if (!isIconDownloaded) {
            downloadAndSetIcon();
            isIconDownloaded = true;
        }
    }

    public void setImageButton(CustomTemplateButton imageButton) {
        this.imageButton = imageButton;
    }
}
