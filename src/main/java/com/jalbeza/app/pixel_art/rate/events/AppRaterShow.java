/*
 * Declares no fields or methods, so only its type carries meaning.
 */
package com.jalbeza.app.pixel_art.rate.events;

public class AppRaterShow
{
}
