/*
 * Runs a non-cancelable, untitled busy dialog that shows an image set up by Loading and one line
 * of text. build() must be called first, because it creates the dialog, stores the context and
 * finds the text view that the later methods use. setWaitingText, show, hide and setCancelable do
 * nothing before build(). Otherwise they cast the context to Activity and post their work with
 * runOnUiThread, so they can be called from a background thread. Every method returns this, so
 * calls can be chained.
 */
package ir.braderex.novinvisit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.braderex.novinvisit.R;

public class WaitingDialog {

	Dialog dialog;
	Context context;
	ImageView waitingIv;
	TextView waitingTv;

	/**
	 * Loads utils_waiting_dialog_layout into a transparent window and puts the given text in the
	 * app's default font. Calling it again replaces the stored dialog and views.
	 */
	public WaitingDialog build(Context context,String waitingText) {

		this.context = context;

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(
				R.layout.utils_waiting_dialog_layout);

		waitingIv = (ImageView) dialog.findViewById(R.id.waiting_layout_iv);

		Loading.setLoadingDrawable(waitingIv);

		// Back presses and outside touches do not close the dialog until setCancelable(true) is
		// called.
		dialog.setCancelable(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				// Resizing on show makes the window wrap the layout instead of taking the default
				// dialog width.
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});

		waitingTv = (TextView) dialog.findViewById(R.id.waiting_layout_tv);
		waitingTv.setText(waitingText);
		waitingTv.setTypeface(Statics.getDefaultFont(context));

		return this;
	}
	
	public interface onDialogHideinterface{
		void onDialogHide();
	}
	
	onDialogHideinterface onDialogHide = null;

	public WaitingDialog setWaitingText(final String waitingText)
	{
		// The context must be an Activity, or the cast throws ClassCastException.
		if(dialog!= null && context != null)
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					waitingTv.setText(waitingText);
				}
			});
		return this;
	}
	
	public WaitingDialog show()
	{
		if(dialog!= null && context != null)
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog.show();
			}
		});
		
		return this;
	}

	public WaitingDialog hide()
	{
		if(dialog!= null && context != null)
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// hide() only hides the window and does not dismiss it, so it does not fire
					// the listener set in setOnDialogHide.
					dialog.hide();
				}
			});
		
		return this;
	}
	
	
	public WaitingDialog setCancelable(final boolean isCancelable)
	{
		if(dialog!= null && context != null)
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog.setCancelable(isCancelable);
				}
			});
		return this;
	}
	
	/**
	 * Uses the dialog directly, so build() must run first. The callback runs each time the dialog
	 * is dismissed.
	 */
	public WaitingDialog setOnDialogHide(final onDialogHideinterface onDialogHide)
	{
		this.onDialogHide = onDialogHide;
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog) {
				onDialogHide.onDialogHide();
			}
			
		});
		
		return this;
	}

}
