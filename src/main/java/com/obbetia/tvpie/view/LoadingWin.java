/*
 * A popup that does not take focus and wraps its content. It shows the given title next to an
 * image that spins with rotate_anim on a transparent background.
 */
package com.obbetia.tvpie.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.tvpie.R;

/**
 * 加载进度弹窗
 */
public class LoadingWin extends PopupWindow{

	public LoadingWin(Activity act, String title) {
		super(act);
		View menuView = LayoutInflater.from(act).inflate(R.layout.loading_layout, null);
		
		this.setContentView(menuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(android.R.color.transparent)));
	    // Because the popup does not take focus, key events keep going to the activity underneath
	    // while the popup is on screen.
	    this.setFocusable(false);
	    this.update();
	    
	    final ImageView loadingImg = menuView.findViewById(R.id.loading_image);
	    TextView loadingText = menuView.findViewById(R.id.loading_text);
	    loadingText.setText(title);
	    Animation anim = AnimationUtils.loadAnimation(act, R.anim.rotate_anim);
	    // A linear interpolator keeps the rotation speed constant, so the spin does not slow down
	    // and speed up on each cycle.
	    LinearInterpolator lin = new LinearInterpolator();
	    anim.setInterpolator(lin);
	    loadingImg.setFocusable(true);
	    // The animation starts at construction, so the image is already spinning when the popup is
	    // first shown.
	    loadingImg.startAnimation(anim);
	}
}
