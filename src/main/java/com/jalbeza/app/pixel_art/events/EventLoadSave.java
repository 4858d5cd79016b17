package com.jalbeza.app.pixel_art.events;

// Requests loading of saved game data
public class EventLoadSave {}
