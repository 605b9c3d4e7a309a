/*
 * Answers info queries for the DE service. It returns fixed user and setting strings, the last
 * played media from PlayerInfoUtil.item, an entry point URL, whether a package needs a game
 * controller, and the installed apps. The app list is not returned; each app is sent separately
 * through DEUtil.notifyInfo. The game list is loaded once on a background thread through
 * SharePrefs and is checked against package names only after hasUpdated turns true. One lazily
 * created instance keeps the first context.
 */
package com.obbetia.tvpie.de.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.obbetia.tvpie.deservice.SkyDEServiceDefs;
import com.obbetia.tvpie.deservice.data.DEAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 特殊处理信息
 * 
 */
public class InfoProcessorUtil {
    private Context mContext;
    private final String SENSOR_CATEGORY = "12";
    private List<String> gameNames = new ArrayList<String>();
    /**
     * Set to true only by the background loader in isGameControllerNeeded, once gameNames is
     * filled.
     */
    private Boolean hasUpdated = false;
    private String defaultGames = "com.polarbit.rthunder2play;com.realarcade.DOJ";
    private String entryPoint = null;
    private Set<String> settings = null;
    private Map<String, List<String>> enumList = null;
    private static InfoProcessorUtil instance;
    private static final String TAG = "InfoProcessorUtil";

    /**
     * Leaves mContext null; only the public constructor, which getInstance uses, sets it.
     */
    private InfoProcessorUtil() {
        super();
        enumList = new HashMap<String, List<String>>();
    }
    
    public InfoProcessorUtil(Context context) {
        super();
        mContext = context;
        enumList = new HashMap<String, List<String>>();
    }
    
    /**
     * Lazy singleton without synchronization: the context passed to later calls is ignored.
     */
    public static InfoProcessorUtil getInstance(Context context) {
        if (instance == null) {
            instance = new InfoProcessorUtil(context);
        }
        return instance;
    }

    /**
     * Always returns "[user: tvuser]".
     */
    public String getUserList() {
        String userList = "[";
        userList += "user: " + "tvuser" + "]";
        return userList;
    }

    /**
     * Empty string until CommandProcessorUtil.callPlayer has stored an item; after that, the
     * item's toString.
     */
    public String getMediaData() {
        Log.i(TAG, "getMediaData(), Item = " + PlayerInfoUtil.item);

        String result = "";
        if (PlayerInfoUtil.item != null) {
            result = PlayerInfoUtil.item.toString();
        }
        return result;
    }

    /**
     * Returns null while no entry point host is known.
     */
    public String getEntryPoint() {
        return entryPoint == null ? null : "http://" + entryPoint + "/webservices/webservice_ep.php";
    }

    /**
     * Matches when any stored name is a substring of packageName. The first call returns false and
     * only starts loading the list in the background. Later calls answer from the list once
     * hasUpdated is set.
     */
    public boolean isGameControllerNeeded(String packageName) {
        boolean result = false;
        if (hasUpdated) {
            for (String name : gameNames) {
                // Substring match, so a stored "com.realarcade.DOJ" also matches
                // "com.realarcade.DOJ.full".
                int location = packageName.indexOf(name);
                if (location >= 0) {
                    result = true;
                    break;
                }

            }
            return result;
        }
        // The method returns false at once. Each check made before a loader finishes starts
        // another loader, but the inner recheck of hasUpdated stops later loaders from rebuilding
        // the list.
        new Thread() {
            @Override
            public void run() {
                synchronized (hasUpdated) {
                    if (!hasUpdated) {
                        StringBuffer sb_games = new StringBuffer();
                         sb_games.append("com.polarbit.rthunder2play");
                         sb_games.append(";");
                         sb_games.append("com.realarcade.DOJ");
                         sb_games.append(";");

                        String result = sb_games.toString();
                        // The list is written to SharePrefs and read straight back, so gameNames
                        // matches the stored value. split drops the empty piece after the final
                        // ';', which leaves two names.
                        SharePrefs.setString(mContext, SharePrefs.PKG_NAME, result);
                        result = SharePrefs.getString(mContext, SharePrefs.PKG_NAME, null);
                        Log.i(TAG, "isGameControllerNeeded(), result  " + result);
                        String[] games = result.split(";");
                        if (games.length != 0) {
                            gameNames.clear();
                            for (String game : games) {
                                gameNames.add(game);
                            }
                            hasUpdated = true;
                        }
                    }
                }
            }
        }.start();
        return result;
    }

    public String getSystemSetting() {
        return "tv setting";
    }

    private boolean checkSettingExist(String key) {
        return settings.contains(key);
    }

    private String getSwitch(String key) {
        return "getSwitch";
    }

    private String getEnumSetting(String key) {
        Log.i(TAG, "getEnumSetting, key = " + key);
        return "getEnumSetting";
    }

    private String getSleepTimeSetting() {
        return "getSleepTimeSetting";
    }

    public String getCurrentChannel() {
        return null;
    }

    /**
     * Null for an unknown key or an index outside the list: with ["a","b"], index 1 gives "b" and
     * index 2 gives null.
     */
    public String getEnumValue(String key, int val) {
        String ret = null;
        List<String> valList = enumList.get(key);
        if (valList != null && val >= 0 && val < valList.size()) {
            ret = valList.get(val);
        }
        return ret;
    }

    /**
     * Queries ACTION_MAIN activities in the given category, or CATEGORY_LAUNCHER when the category
     * is null. The set keeps one entry per package, so when a package has several matching
     * activities, the first one returned sets its name and main activity.
     */
    public String getInstalledApp(String category) {     
        Set<String> sets = new HashSet<String>();
        Log.i(TAG, "getInstalledApps, category = " + category);
        List<String> apps = new ArrayList<String>();
        
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        if(category != null) {
            intent.addCategory(category);
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        
        PackageManager pm = mContext.getPackageManager();
        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> ri = pm.queryIntentActivities(intent, 0);
        
        int i = 0;
        for(ResolveInfo resolveInfo : ri) {            
            String pn = resolveInfo.activityInfo.packageName;
            
            boolean res = sets.add(pn);
            if(res) {
                DEAppInfo appInfo = new DEAppInfo();
                appInfo.appName = resolveInfo.loadLabel(pm).toString();
                appInfo.packageName = resolveInfo.activityInfo.packageName;
                appInfo.mainActivity = resolveInfo.activityInfo.name;
                try {
                    // versionName stays unset when the package cannot be found.
                    PackageInfo packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                    appInfo.versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "getInstallApps, NameNotFoundException = " + e.getMessage());
                }

                //  icon
                appInfo.appIcon = resolveInfo.loadIcon(pm);

                Log.i(TAG, "getAppList, >>" + i + ", " + appInfo.toString());
                // Each app goes out as its own notification, each on a separate thread through
                // DEUtil.notifyInfo, and the method itself returns null.
                DEUtil.notifyInfo(SkyDEServiceDefs.SkyDEServiceInfoEnum.SKY_INFO_APP_LIST.toString(), 
                                        appInfo.toSkyData().toString(), mContext);
                apps.add(appInfo.toSkyData().toString());
            }
        }
        Log.i(TAG, "app list size = " + apps.size());
        return null;
    }
}
