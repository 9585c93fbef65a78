/*
 * Builds a cancelable, untitled question dialog with a yes button and a no button. build() must
 * run before any other method, because each method uses the dialog it creates. The setters look up
 * their view by id each time, then set the question text, the button labels and the click
 * listeners, and return this for chaining. Unlike WaitingDialog, nothing here is posted to the UI
 * thread.
 */
package ir.braderex.novinvisit.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ir.braderex.novinvisit.R;

public class YesNoDialog {
	/**
	 * Each YesNoDialog instance keeps the dialog of its own build() call.
	 */
	Dialog dialog;
	public YesNoDialog build(Context context) {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.getWindow().setContentView(
				R.layout.utils_yesno_dialog_layout);

		dialog.setCancelable(true);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});

		
		TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
		Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
		Button no_btn = (Button) dialog.findViewById(R.id.no_btn);

		// All three views get the default font here, and their text comes later from setQuestion,
		// setYes and setNo.
		question_tv.setTypeface(Statics.getDefaultFont(context));
		yes_btn.setTypeface(Statics.getDefaultFont(context));
		no_btn.setTypeface(Statics.getDefaultFont(context));

		return this;
	}
	
	public YesNoDialog setCancelable(boolean isCancelable)
	{
		dialog.setCancelable(isCancelable);
		return this;
	}
	
	public YesNoDialog show()
	{
		dialog.show();		
		return this;
	}
	
	
	public YesNoDialog hide()
	{
		dialog.hide();		
		return this;
	}
	
	public YesNoDialog setQuestion(String question){
		TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
		question_tv.setText(question);
		return this;
	}
	
	public YesNoDialog setYes(String yesText,View.OnClickListener onClickListener){
		Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
		yes_btn.setText(yesText);
		// The listener replaces any earlier one. A plain Dialog is not closed by this click unless
		// the listener calls hide or dismiss itself.
		yes_btn.setOnClickListener(onClickListener);
		return this;
	}
	
	public YesNoDialog setNo(String noText,View.OnClickListener onClickListener){
		Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
		no_btn.setText(noText);
		no_btn.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * The argument is ignored. This overload only sets the no button to GONE, so it takes no space
	 * and the dialog shows just the yes button.
	 */
	public YesNoDialog setNo(Object object){
		Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
		no_btn.setVisibility(View.GONE);
		return this;
	}

}
