/*
 * Stand-in for the ad library's request (com.google.ads.AdRequest): it carries nothing, since
 * the AdView stand-in loads no ad.
 */
package com.google.ads;

public class AdRequest
{
}
