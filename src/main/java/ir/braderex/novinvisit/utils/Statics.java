/*
 * Static helpers with no shared state except baseUrl, which ConnectionHelper puts in front of
 * every request path. The navigation and dialog helpers cast context to Activity, so they need an
 * Activity. Work that crosses threads is sent back to the UI: gotoActivity through runOnUiThread,
 * getImageFromUrl through a main-looper Handler. Every showMsgDialog overload ends in the
 * four-argument one, which builds a YesNoDialog with null passed to setNo.
 */
package ir.braderex.novinvisit.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import ir.braderex.novinvisit.R;
import ir.braderex.novinvisit.activity.Intro;

public class Statics {

	public static String baseUrl = "http://127.0.0.1:8765";

	public Statics(Context context) {
	}

	public static int DPtoPX(Context context, int dp) {
		// Rounds dp times the screen density, e.g. 10 dp at density 1.5 gives 15 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Typeface getDefaultFont(Context context) {
		return Typeface.DEFAULT;
	}

	/**
	 * Maps ASCII digits 0-9 onto the Extended Arabic-Indic digits U+06F0 to U+06F9 and leaves
	 * every other character as it is, e.g. "12:30" keeps its colon.
	 */
	public static String getPersianNumber(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] >= '0' && chars[i] <= '9')
				chars[i] = (char) (chars[i] - '0' + '\u06F0');
		return new String(chars);
	}

	// min and max are both possible results.
	public static int getRandomInt(int min, int max) {
		// max - min + 1 must be positive or nextInt throws; e.g. (1, 6) gives 1 to 6.
		return min + new Random().nextInt(max - min + 1);
	}

	/**
	 * A 500 ms fade from transparent to opaque that starts after startOffset ms.
	 */
	public static Animation getFadeInAnim(int startOffset) {
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		anim.setStartOffset(startOffset);
		return anim;
	}

	// Each row fades in 100 ms after the one before it.
	public static void addViewWithAnimation(View child, ViewGroup container, int index) {
		container.addView(child);
		// e.g. index 3 starts at 300 ms and is fully shown at 800 ms.
		child.startAnimation(getFadeInAnim(index * 100));
	}

	public static void hideBlock(View view) {
		view.setVisibility(View.GONE);
	}

	public static boolean haveNetworkConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void gotoActivity(Context context, Class<?> activity, boolean finish) {
		gotoActivity(context, activity, finish, 0, 0);
	}

	/**
	 * Runs on the UI thread, since some callers navigate from worker threads. Zero animations keep
	 * the default transition.
	 */
	public static void gotoActivity(final Context context, final Class<?> activity, final boolean finish, final int enterAnim, final int exitAnim) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// overridePendingTransition must come after startActivity and finish to apply to
				// this transition.
				context.startActivity(new Intent(context, activity));
				if (finish)
					((Activity) context).finish();
				if (enterAnim != 0 || exitAnim != 0)
					((Activity) context).overridePendingTransition(enterAnim, exitAnim);
			}
		});
	}

	public static void showMsgDialog(Context context, String msg) {
		showMsgDialog(context, msg, "تأیید", null);
	}

	public static void showMsgDialog(Context context, String msg, View.OnClickListener onOk) {
		showMsgDialog(context, msg, "تأیید", onOk);
	}

	/**
	 * A single-button dialog. The button hides it, then runs onOk when one is given.
	 */
	public static void showMsgDialog(Context context, String msg, String okText, final View.OnClickListener onOk) {
		final YesNoDialog dial = new YesNoDialog().build(context).setQuestion(msg).setNo(null);
		dial.setYes(okText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dial.hide();
				if (onOk != null)
					onOk.onClick(v);
			}
		});
		dial.show();
	}

	/**
	 * Loads the image off the main thread. round shows it as a circle (profile photos). When the
	 * image can't be had, the doctor placeholder is shown instead.
	 */
	public static void getImageFromUrl(final Context context, final ImageView imageView, final String url, final boolean round) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					InputStream in = new URL(url).openStream();
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// decodeStream also returns null for data it cannot decode, so that case gets the
				// placeholder too.
				if (bmp == null)
					bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.doctor_example);
				final Bitmap image = bmp;
				// Views may only be changed on the main thread, so the bitmap is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (round) {
							RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), image);
							drawable.setCircular(true);
							imageView.setImageDrawable(drawable);
						} else
							imageView.setImageBitmap(image);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts a plain notification that opens the app's launcher activity.
	 */
	public static void sendNotification(Context context, int id, String title, String text) {
		// id is both the request code and the notification id, so a later call with the same id
		// replaces the shown notification. setAutoCancel removes it when tapped.
		PendingIntent intent = PendingIntent.getActivity(context, id, new Intent(context, Intro.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
