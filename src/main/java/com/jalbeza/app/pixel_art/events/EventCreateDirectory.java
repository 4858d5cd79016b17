/*
 * Pairs an Action, CREATE or RESULT, with a boolean; both come from the constructor and have
 * setters, and the boolean is stored whatever the action, so a CREATE event also carries one.
 */
package com.jalbeza.app.pixel_art.events;

// Contains: Action type and result of directory creation
public class EventCreateDirectory {
    public static enum Action { CREATE, RESULT }

    private Action action;
    private boolean result;  // Directory operation result (success/failure)

    public Action getAction() {
        return action;
    }

    public boolean getResult() {
        return result;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public EventCreateDirectory(Action action, boolean result) {
        this.action = action;
        this.result = result;
    }
}
