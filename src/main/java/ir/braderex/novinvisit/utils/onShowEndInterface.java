/*
 * A package-private callback that gets a view when its showing starts and ends.
 */
package ir.braderex.novinvisit.utils;

import android.view.View;

interface onShowEndInterface {
	void onShowEnd(View view);
	void onShowStart(View view);
}
