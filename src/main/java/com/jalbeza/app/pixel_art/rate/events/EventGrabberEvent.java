/*
 * Carries an event type name together with one typed value, held in one of five nullable slots:
 * String, Double, Boolean, Long or Integer. Each constructor sets the type and only the slot that
 * matches its argument, so after construction at most one slot is non-null, and readers find the
 * value by checking which getter returns non-null. The setters can later fill more slots or change
 * the type, so that at-most-one rule no longer holds once an instance has been changed.
 */
package com.jalbeza.app.pixel_art.rate.events;

public class EventGrabberEvent
{
    /**
     * Every value slot starts null, and each constructor overwrites only the slot matching its
     * argument type.
     */
    private String appEventStringValue = null;
    private Double appEventDoubleValue = null;
    private Boolean appEventBooleanValue = null;
    private Long appEventLongValue=null;
    private Integer appEventIntegerValue=null;
    private String appEventType;


    /**
     * The compiler picks the overload from the second argument's static type: 5 boxes to Integer,
     * 5L to Long and 5.0 to Double. A bare null literal matches all five overloads, so it does not
     * compile.
     */
    public EventGrabberEvent(String appEventType, String appEventStringValue)
    {
        this.appEventType = appEventType;
        this.appEventStringValue = appEventStringValue;
    }


    public Boolean getAppEventBooleanValue()
    {
        return appEventBooleanValue;
    }

    public Double getAppEventDoubleValue()
    {
        return appEventDoubleValue;
    }

    public Integer getAppEventIntegerValue()
    {
        return appEventIntegerValue;
    }

    public Long getAppEventLongValue()
    {
        return appEventLongValue;
    }

    public String getAppEventStringValue()
    {
        return appEventStringValue;
    }

    public String getAppEventType()
    {
        return appEventType;
    }

    public void setAppEventBooleanValue(Boolean appEventBooleanValue)
    {
        this.appEventBooleanValue = appEventBooleanValue;
    }

    public void setAppEventDoubleValue(Double appEventDoubleValue)
    {
        this.appEventDoubleValue = appEventDoubleValue;
    }

    public void setAppEventIntegerValue(Integer appEventIntegerValue)
    {
        this.appEventIntegerValue = appEventIntegerValue;
    }

    public void setAppEventLongValue(Long appEventLongValue)
    {
        this.appEventLongValue = appEventLongValue;
    }

    public void setAppEventStringValue(String appEventStringValue)
    {
        this.appEventStringValue = appEventStringValue;
    }

    public void setAppEventType(String appEventType)
    {
        this.appEventType = appEventType;
    }

    public EventGrabberEvent(String appEventType, Boolean appEventBooleanValue)
    {
        this.appEventType = appEventType;
        this.appEventBooleanValue = appEventBooleanValue;
    }

    public EventGrabberEvent(String appEventType, Double appEventDoubleValue)
    {
        this.appEventType = appEventType;
        this.appEventDoubleValue = appEventDoubleValue;
    }

    public EventGrabberEvent(String appEventType, Long appEventLongValue)
    {
        this.appEventType = appEventType;
        this.appEventLongValue = appEventLongValue;
    }

    public EventGrabberEvent(String appEventType, Integer appEventIntegerValue)
    {
        this.appEventType = appEventType;
        this.appEventIntegerValue = appEventIntegerValue;
    }
}
