/*
 * Shows an animated loading indicator in an ImageView. The constructor creates the view and
 * appends it to the given root, and deleteLoadingIv hides it through Statics.hideBlock. The static
 * helpers can also start the animation on any ImageView, or build a separate 20dp square
 * indicator.
 */
package ir.braderex.novinvisit.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.braderex.novinvisit.R;

public class Loading {
    ImageView iv;

    public Loading(Context context,ViewGroup root){
        iv = new ImageView(context);
        setLoadingDrawable(iv);
        root.addView(iv);
    }
    public void deleteLoadingIv(){
        Statics.hideBlock(iv);
    }

    public  static void setLoadingDrawable(ImageView iv){
        iv.setBackgroundResource(R.drawable.utils_loading_drawable);

        // The cast requires utils_loading_drawable to be an animation drawable, otherwise it
        // throws ClassCastException; start() begins the frames immediately.
        AnimationDrawable loading_iv_bg = (AnimationDrawable) iv.getBackground();
        loading_iv_bg.start();
    }

    public  static ImageView getLoadingDrawable(Context context){
        ImageView iv = new ImageView(context);
        setLoadingDrawable(iv);
        ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(
                Statics.DPtoPX(context,20),
                Statics.DPtoPX(context,20));
        iv.setLayoutParams(params);

        return iv;
    }
}
