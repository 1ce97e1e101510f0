/*
 * Shows short text toasts built from an inflated custom view whose look depends on one colour
 * argument. Both public showToast overloads lead to showCustomToast, and the int overload first
 * resolves its string resource. showCustomToast builds the view with getToastView and shows it for
 * Toast.LENGTH_SHORT.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.AttributeUtils;
import com.dallatia.rxcam.R;

public class CustomToast {
    /**
     * If id is not a string resource, getString throws Resources.NotFoundException before anything
     * is shown.
     */
    public static void showToast(Context context,int id, @BackgroudColor int color) {
    	String content = context.getString(id);
		showToast(context, content, color);
	}
    public static void showToast(Context context,String content, @BackgroudColor int color) { 
    	showCustomToast(context, content, color);
	}
    
    private static void showCustomToast(Context context,String content, int color) {
    	// A new Toast is made on each call, so repeated calls each show their own toast.
    	Toast toast = new Toast(context);
    	View toastView = getToastView(context, content, color);
    	toast.setView(toastView);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.show();
    }
    
    private static View getToastView(Context context,String content, int color) {
    	final Resources resources = context.getResources();
    	Drawable drawable = null;
    	int textcolor = 0;
    	// Only exactly Color.BLACK gives the black shape with white text. Every other value,
    	// including 0 and Color.WHITE, gives the white shape with black text.
    	if(Color.BLACK == color){
    		drawable = resources.getDrawable(R.drawable.shape_toast_black);
    		textcolor = Color.WHITE;
    	}else{
    		drawable = resources.getDrawable(R.drawable.shape_toast_white);
    		textcolor = Color.BLACK;
    	}
    	
    	// Inflated with no parent, so the root's layout params from the XML are not applied. The
    	// view must contain a TextView with id toast_message.
    	final View rootView = LayoutInflater.from(context).inflate(R.layout.view_toast, null, false);
    	rootView.setBackground(drawable);
    	final TextView textView = (TextView) rootView.findViewById(R.id.toast_message);
    	textView.setText(content);
    	textView.setTextColor(textcolor);
    	
    	return rootView;
    }
    
    private static void showSuperToast(Context context,int content, int color) {
    	final int textColor = ((color == Color.BLACK)? Color.WHITE : Color.BLACK);
    	final int containerId = (AttributeUtils.getFrame(context) == 3 ||
                  AttributeUtils.getType(context) == 2)
                  ? R.id.toast_container : 0;

    	SuperActivityToast.create(context, new Style(), AttributeUtils.getType(context), containerId)
        .setButtonText("UNDO")
        .setButtonIconResource(R.drawable.ic_undo)
        .setOnButtonClickListener("good_tag_name", null, onButtonClickListener)
        .setProgressBarColor(Color.WHITE)
        .setText(content)
        .setTextColor(textColor)
        .setDuration(5000)
        .setFrame(AttributeUtils.getFrame(context))
        .setColor(color)
        .setAnimations(AttributeUtils.getAnimations(context))
        .show();
    }
    private static void showSuperToast(Context context,String content, int color) {
    	final int textColor = ((color == Color.BLACK)? Color.WHITE : Color.BLACK);
    	final int containerId = (AttributeUtils.getFrame(context) == 3 ||
                  AttributeUtils.getType(context) == 2)
                  ? R.id.toast_container : 0;

    	SuperActivityToast.create(context, new Style(), AttributeUtils.getType(context), containerId)
        .setButtonText("UNDO")
        .setButtonIconResource(R.drawable.ic_undo)
        .setOnButtonClickListener("good_tag_name", null, onButtonClickListener)
        .setProgressBarColor(Color.WHITE)
        .setText(content)
        .setTextColor(textColor)
        .setDuration(2000)
        .setFrame(AttributeUtils.getFrame(context))
        .setColor(color)
        .setAnimations(AttributeUtils.getAnimations(context))
        .show();
    }
    
    private static final SuperActivityToast.OnButtonClickListener onButtonClickListener = new SuperActivityToast.OnButtonClickListener(){
		@Override
		public void onClick(View view, Parcelable token) {
			SuperToast.create(view.getContext(), "OnClick!", 2000)
                    .setPriorityLevel(1)
                    .show();
		}
    };
    
    /**
     * It has no elements, retention or target, so it marks the colour parameters without limiting
     * their values.
     */
    public static @interface BackgroudColor{}
}
