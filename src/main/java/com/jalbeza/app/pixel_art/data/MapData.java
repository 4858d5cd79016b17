package com.jalbeza.app.pixel_art.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Saved state of all pictures, as read from maps.json.
 */
public class MapData
{

    @SerializedName("map")
    @Expose
    private List<Map> map;

    public List<Map> getMap()
    {
        return map;
    }
}
