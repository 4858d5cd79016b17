package com.jalbeza.app.pixel_art.events;

//<–––––––––––––––––––––––– EVENT: LOAD SNAPSHOT ––––––––––––––––––––––––>
// Requests loading of a saved game state snapshot
public class EventLoadSnapshot {}
