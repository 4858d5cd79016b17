/*
 * An event naming one of four actions, set at construction and read with getAction.
 */
package com.jalbeza.app.pixel_art.events;

public class EventAction {
    public enum Action { MANAGE_SUBSCRIPTION, RATE, CONTACT, PRIVACY }
    private Action action;

    public EventAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
