package com.jalbeza.app.pixel_art.events;

//<–––––––––––––––––––––––– EVENT: REMOVE NOTIFICATION ––––––––––––––––––––––––>
// Requests removal of a notification
public class EventRemoveNotification {}
