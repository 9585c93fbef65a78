/*
 * Builds a dialog from utils_promote_dialog_layout with a question, yes and no buttons, and an
 * answer field. build must be called before any other method, and every setter returns this so
 * calls can be chained. The Dialog is held in a static field, so a later build on any instance
 * replaces the dialog that every instance shows and edits. answerEt, though, belongs to each
 * instance.
 */
package ir.braderex.novinvisit.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.braderex.novinvisit.R;

public class PromoteDialog {


        /**
         * Shared by all instances; the most recent build decides which dialog show, hide and the
         * setters act on.
         */
        static Dialog dialog;
    EditText answerEt;


        public PromoteDialog build(final Context context){

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape and edges show.
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.getWindow().setContentView(
                    R.layout.utils_promote_dialog_layout);

            dialog.setCancelable(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Each time the dialog is shown, its window is resized to wrap its content.
                    dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            });


            TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);

            Button yes_btn = (Button)dialog.findViewById(R.id.yes_btn);
            Button no_btn = (Button)dialog.findViewById(R.id.no_btn);
            answerEt = (EditText)dialog.findViewById(R.id.answerEt);

            // The default font is applied to the question and both buttons, but not to the answer
            // field.
            question_tv.setTypeface(Statics.getDefaultFont(context));
            yes_btn.setTypeface(Statics.getDefaultFont(context));
            no_btn.setTypeface(Statics.getDefaultFont(context));

            return this;
        }//build

    /**
     * Returns the field's current text; it throws NullPointerException if build has not run on
     * this instance.
     */
    public String getAnswer(){
        return answerEt.getText().toString();
    }

    public PromoteDialog setCancelable(boolean isCancelable){
        dialog.setCancelable(isCancelable);

        return this;
    }

    public PromoteDialog show(){
        dialog.show();
        return this;
    }
        public PromoteDialog hide(){
        // hide only hides the dialog, so a later show brings back the same views and typed answer.
        dialog.hide();
        return this;
    }

        public PromoteDialog setQuestion(String question){
            TextView question_tv = (TextView) dialog.findViewById(R.id.question_tv);
            question_tv.setText(question);
            return this;
        }
        public PromoteDialog setYes(String yesText,final View.OnClickListener onClickListener){
            Button yes_btn = (Button)dialog.findViewById(R.id.yes_btn);
            yes_btn.setText(yesText);
            // The listener replaces any earlier one, and clicking does not close the dialog; the
            // listener must call hide itself if needed.
            yes_btn.setOnClickListener(onClickListener);
            return this;
        }
        public PromoteDialog setNo(String noText,final View.OnClickListener onClickListener){
            Button no_btn = (Button)dialog.findViewById(R.id.no_btn);
            no_btn.setText(noText);
            no_btn.setOnClickListener(onClickListener);
            return this;
        }
        // hides the "no" button
        public PromoteDialog setNo(Object object){
            Button no_btn = (Button)dialog.findViewById(R.id.no_btn);
            no_btn.setVisibility(View.GONE);
            return this;
        }

        /**
         * Gives callers the field itself, for changes beyond reading its text.
         */
        public EditText getAnswerEditText(){
            return answerEt;
        }





    }
