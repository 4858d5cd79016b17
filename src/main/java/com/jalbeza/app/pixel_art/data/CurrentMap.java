/*
 * Process-wide holder of the map being edited: its name, progress, time text, done list and the
 * order in which points were completed. getInstance creates the object on the first call, and
 * every later call returns that same object, so state set by one caller is seen by all. Its fields
 * mirror the Gson-serialised Map record.
 */
package com.jalbeza.app.pixel_art.data;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

/**
 * Map that is currently edited
 * Singleton
 */
public class CurrentMap
{
    private static CurrentMap instance;

    private String mapName;
    private int progress;
    private String time;
    private List<Integer> done;
    private List<Vector2> doneOrder;


    public static CurrentMap getInstance()
    {
        if (instance == null)
        {
            instance = new CurrentMap();
        }
        return instance;
    }

    /**
     * Lists are stored and returned by reference, so a change made through a getter changes the
     * held list.
     */
    public List<Integer> getDone()
    {
        return done;
    }

    public List<Vector2> getDoneOrder()
    {
        return doneOrder;
    }

    public String getMapName()
    {
        return mapName;
    }

    public int getProgress()
    {
        return progress;
    }

    public String getTime()
    {
        return time;
    }

    public void setDone(List<Integer> done)
    {
        this.done = done;
    }

    public void setDoneOrder(List<Vector2> doneOrder)
    {
        this.doneOrder = doneOrder;
    }

    public void setMapName(String mapName)
    {
        this.mapName = mapName;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
}
