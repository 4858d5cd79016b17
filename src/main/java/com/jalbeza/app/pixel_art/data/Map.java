/*
 * Gson record of one saved map: its name, progress, time text, done list and the order in which
 * points were completed. Each field is marked @Expose with an explicit JSON name, so renaming a
 * Java field leaves the stored format unchanged. CurrentMap holds the same five fields for the map
 * being edited.
 */
package com.jalbeza.app.pixel_art.data;

import com.badlogic.gdx.math.Vector2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Map
{

    @SerializedName("mapName")
    @Expose
    private String mapName;
    @SerializedName("progress")
    @Expose
    private int progress;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("done")
    @Expose
    private List<Integer> done;
    @SerializedName("doneOrder")
    @Expose
    private List<Vector2> doneOrder;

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
