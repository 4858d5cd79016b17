/*
 * Gson wrapper for the list of completed points, stored under the JSON key "donePoints".
 */
package com.jalbeza.app.pixel_art.data;

import com.badlogic.gdx.math.Vector2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DonePointsData
{
    @SerializedName("donePoints")
    @Expose
    private List<Vector2> points = new ArrayList<>();

    public List<Vector2> getVector()
    {
        return points;
    }

    public void setVector(List<Vector2> points)
    {
        this.points = points;
    }
}
