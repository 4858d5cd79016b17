/*
 * Holds rotating tip texts, matching click values and two float timings. getTip advances a shared
 * index and getTipClick reads that same index without moving it, so getTipClick needs an earlier
 * getTip call and tips_clik must be at least as long as tips.
 */
package com.jalbeza.app.pixel_art.data;

import com.jalbeza.app.pixel_art.Const;

public class TipsData {
    private int tipId;
    private String[] tips;
    private String[] tips_clik;
    private float show_time;
    private float launch_time;

    public TipsData() {
        tipId = -1 ;
    }

    public float getLaunch_time() {
        return launch_time;
    }

    public float getShow_time() {
        return show_time;
    }

    /**
     * With three tips a non-subscriber gets indexes 0,1,2,0 and a subscriber 0,1,0,1; an empty
     * tips array throws.
     */
    public String getTip() {
        tipId++;
        // Subscribers skip the last tip
        if (Const.prefs.getBoolean("is-sub-active",false) && tipId == tips.length - 1)
            tipId = 0;

        if (tipId > tips.length - 1)
            tipId = 0;

        return tips[tipId];
    }

    public String getTipClick() {
        return tips_clik[tipId];
    }

    public String[] getTips() {
        return tips;
    }

    public String[] getTips_clik() {
        return tips_clik;
    }

    public void setLaunch_time(float launch_time) {
        this.launch_time = launch_time;
    }

    public void setShow_time(float show_time) {
        this.show_time = show_time;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    public void setTips_clik(String[] tips_clik) {
        this.tips_clik = tips_clik;
    }
}
