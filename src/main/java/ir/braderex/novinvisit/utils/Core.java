package ir.braderex.novinvisit.utils;

import android.content.res.Resources;

public class Core {

	// The screen width in px.
	public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
}
