/*
 * Builds the countdown popup, which shows a program name and the remaining seconds at the top
 * right of the screen. The class holds its own inner Toast. Each makeText call re-inflates the
 * layout, installs it on that inner Toast and returns it for the caller to show.
 */
package com.obbetia.tvpie.order;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.tvpie.R;

public class OrderAlertToast extends Toast {

    private static final String TAG = "OrderAlertToast";

    private Toast toast = null;

    public OrderAlertToast(Context context) {
        super(context);
        toast = new Toast(context);
    }

    public Toast makeText(Context context, String name, int times, int duration) {
        Log.d(TAG, "===>makeText");
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.count_down_pop_layout, null);


        TextView mPlayName = view.findViewById(R.id.tobe_play_name);
        TextView mAlertTextView = view.findViewById(R.id.alert_text);

        mPlayName.setText(Html.fromHtml(name + " "));

        // The order_alert resource is a format string that takes times, and the result is rendered
        // as HTML.
        String mAlertString = String.format(
                context.getResources().getString(R.string.order_alert), times);
        mAlertTextView.setText(Html.fromHtml(mAlertString));

        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 20);
        return toast;
    }
}
