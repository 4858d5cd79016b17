/*
 * Process-wide store for the diamond count, a save ID and the names of unlocked pictures, created
 * on the first call to getInstance. getUnlockedPicturesList returns the live list, so callers such
 * as CustomTemplateButton add to it directly.
 */
package com.jalbeza.app.pixel_art.data;

import java.util.ArrayList;
import java.util.List;

public class GsonData
{

    private static GsonData instance;
    private int diamonds;
    private long saveID;
    /**
     * Starts empty; setUnlockedPicturesList replaces the reference, and later calls to the getter
     * return the new list.
     */
    private List<String> unlockedPicturesList =new ArrayList<>();

 public static GsonData getInstance()
    {
        if (instance == null)
        {
            instance = new GsonData();
        }
        return instance;
    }

    public int getDiamonds()
    {
        return diamonds;
    }

    public long getSaveID()
    {
        return saveID;
    }

    public List<String> getUnlockedPicturesList()
    {
        return unlockedPicturesList;
    }

    public void setDiamonds(int diamonds)
    {
        this.diamonds = diamonds;
    }

    public void setSaveID(long saveID)
    {
        this.saveID = saveID;
    }

    public void setUnlockedPicturesList(List<String> unlockedPicturesList)
    {
        this.unlockedPicturesList = unlockedPicturesList;
    }
}
