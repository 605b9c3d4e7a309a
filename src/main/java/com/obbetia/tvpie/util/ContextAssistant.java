/*
 * Wraps small Context-based Android tasks as static helpers: showing a short custom toast at the
 * top right of the screen, checking Wi-Fi and Ethernet availability, reading display metrics,
 * measuring a view's natural size, and testing whether a given activity is the root of the
 * foremost task. The methods share no state; each works only on the Context, Activity or View it
 * is given.
 */
package com.obbetia.tvpie.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.tvpie.R;

import java.util.List;

/**
 * 用于将部分context的操作进行的封装
 */
public final class ContextAssistant {
    /**
     * Inflates the hint_text layout with no parent, puts the string resource into its hint_text
     * TextView and shows it as a new short toast on each call.
     */
    public static void showToast(Context ctx, int infoId) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View toastView = inflater.inflate(R.layout.hint_text, null);
        TextView hintText = toastView.findViewById(R.id.hint_text);
        hintText.setText(infoId);
        Toast hintToast = new Toast(ctx);
        hintToast.setView(toastView);
        hintToast.setDuration(Toast.LENGTH_SHORT);
        int gravity;
        // END follows the layout direction (right in left-to-right locales) and only exists from
        // API 14, so older systems fall back to the absolute RIGHT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gravity = Gravity.END | Gravity.TOP;
        } else {
            gravity = Gravity.RIGHT | Gravity.TOP;
        }
        // The offsets are pixels, so the toast sits 50 px in from the right edge and 50 px down
        // from the top.
        hintToast.setGravity(gravity, 50, 50);
        hintToast.show();
    }

    /**
     * Same steps as the resource-id overload, but takes the text directly.
     */
    public static void showToast(Context ctx, String info) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View toastView = inflater.inflate(R.layout.hint_text, null);
        TextView hintText = toastView.findViewById(R.id.hint_text);
        hintText.setText(info);
        Toast hintToast = new Toast(ctx);
        hintToast.setView(toastView);
        hintToast.setDuration(Toast.LENGTH_SHORT);
        int gravity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gravity = Gravity.END | Gravity.TOP;
        } else {
            gravity = Gravity.RIGHT | Gravity.TOP;
        }
        hintToast.setGravity(gravity, 50, 50);
        hintToast.show();
    }

    /**
     * 查看当前系统是否有可用的网络连接
     *
     * @return 网络可用状态
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean accessNetworkState(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        // A type the device lacks gives null info and counts as unavailable; the result is true
        // when Wi-Fi or Ethernet reports isAvailable, which tells whether connecting is possible,
        // not whether a connection is up.
        boolean networkAvailable = false;
        if (wifiNetwork != null) {
            networkAvailable = networkAvailable || wifiNetwork.isAvailable();
        }
        if (ethernetNetwork != null) {
            networkAvailable = networkAvailable || ethernetNetwork.isAvailable();
        }
        return networkAvailable;
    }

    public static DisplayMetrics getMetrics(Activity actv) {
        DisplayMetrics metrics = new DisplayMetrics();
        actv.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getViewWidth(View view) {
        int wspc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hspc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED in both directions lets the view report the size it wants
        // with no parent limit; it also overwrites the view's current measured size until the next
        // layout pass.
        view.measure(wspc, hspc);
        return view.getMeasuredWidth();
    }

    /**
     * Same unconstrained measurement as getViewWidth, returning the height.
     */
    public static int getViewHeight(View view) {
        int wspc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hspc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wspc, hspc);
        return view.getMeasuredHeight();
    }

    public static boolean isInFront(Context ctx, Class<?> clazz) {
        boolean isInFront = false;
        ActivityManager tasksManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, so the result is true just when clazz is the
        // base (root) activity of the foremost task and belongs to this app's package.
        List<ActivityManager.RunningTaskInfo> runningTasks = tasksManager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            ComponentName baseActivity = task.baseActivity;
            if (baseActivity.getPackageName().equals(ctx.getPackageName()) &&
                    baseActivity.getClassName().equals(clazz.getName())) {
                isInFront = true;
                break;
            }
        }
        return isInFront;
    }
}
