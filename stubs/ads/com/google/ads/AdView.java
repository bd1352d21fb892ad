/*
 * Stand-in for the ad library's banner view (com.google.ads.AdView), which this build cannot have.
 * Ads are not rebuilt: the view takes no space, shows no ad and calls nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(GONE);
	}

	/**
	 * Empty here; the library's AdView requests an ad and shows it.
	 */
	public void loadAd(AdRequest request)
	{
	}
}
