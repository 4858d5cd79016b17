package com.jalbeza.app.pixel_art.events;

// Requests a check of the free space on the device
public class EventCheckFreeSpace {}
