/*
 * Holds one star count, fixed at construction and read through a getter.
 */
package com.jalbeza.app.pixel_art.rate.events;

public class AppRaterRate
{
	private int stars;

	public AppRaterRate (int stars)
	{
		this.stars = stars;
	}

	public int getStars ()
	{
		return stars;
	}
}
