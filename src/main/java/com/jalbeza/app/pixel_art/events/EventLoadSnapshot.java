package com.jalbeza.app.pixel_art.events;

// Requests loading of a saved game state snapshot
public class EventLoadSnapshot {}
