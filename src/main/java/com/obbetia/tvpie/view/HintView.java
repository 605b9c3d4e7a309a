/*
 * An empty FrameLayout subclass that can only be built from code.
 */
package com.obbetia.tvpie.view;

import android.content.Context;
import android.widget.FrameLayout;

public class HintView extends FrameLayout{

	public HintView(Context context) {
		super(context);
	}
}
