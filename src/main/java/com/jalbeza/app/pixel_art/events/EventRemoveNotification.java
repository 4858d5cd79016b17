package com.jalbeza.app.pixel_art.events;

// Requests removal of a notification
public class EventRemoveNotification {}
