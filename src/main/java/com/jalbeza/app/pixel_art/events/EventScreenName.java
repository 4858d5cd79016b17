/*
 * Event that pairs a ScreenName constant with a raw Class object; both are set through the
 * constructor or setters and neither is checked for null.
 */
package com.jalbeza.app.pixel_art.events;

public class EventScreenName {
    /**
     * getName returns each constant's stored label, which matches the identifier for every
     * constant except All, whose label is "AllScreen".
     */
    public enum ScreenName { PlayScreen("PlayScreen"), All("AllScreen"), Daily("Daily"),MyWorks("MyWorks"),
        Search("Search"), PurchaseScreen("PurchaseScreen"), SubPromoScreen("SubPromoScreen")
       ;
        private String name;

        ScreenName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    private ScreenName screenName;
    private Class className;

    public EventScreenName(ScreenName screenName, Class className) {
        this.screenName = screenName;
        this.className = className;
    }

    public Class getClassName() {
        return className;
    }

    public ScreenName getScreenName() {
        return screenName;
    }

    public void setClassName(Class className) {
        this.className = className;
    }

    public void setScreenName(ScreenName screenName) {
        this.screenName = screenName;
    }


}
