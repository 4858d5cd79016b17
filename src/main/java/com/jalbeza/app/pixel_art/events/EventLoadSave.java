package com.jalbeza.app.pixel_art.events;

//<–––––––––––––––––––––––– EVENT: LOAD SAVE ––––––––––––––––––––––––>
// Requests loading of saved game data
public class EventLoadSave {}
