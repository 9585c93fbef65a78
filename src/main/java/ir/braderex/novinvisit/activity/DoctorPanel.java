/*
 * An Activity subclass with no members, so it runs Activity's defaults.
 */
package ir.braderex.novinvisit.activity;

import android.app.Activity;

public class DoctorPanel extends Activity {
}
