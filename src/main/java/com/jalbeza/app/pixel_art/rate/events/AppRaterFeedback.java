/*
 * Holds a star count and a message, set once at construction and exposed only through getters.
 */
package com.jalbeza.app.pixel_art.rate.events;

public class AppRaterFeedback
{
	private int stars;
	private String message;

	public AppRaterFeedback (int stars, String message)
	{
		this.stars = stars;
		this.message = message;
	}
	
	public String getMessage ()
	{
		return message;
	}
	
	public int getStars ()
	{
		return stars;
	}
}
