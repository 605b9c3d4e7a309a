/*
 * Wraps the REST calls that register, list and delete a user's scheduled programs, plus
 * play-history and room end-time updates, and parses each JSON reply with fastjson. The open id
 * and room id live in a private SharedPreferences file, and some requests append the device MAC
 * address. A null HTTP result means failure, and a "code" field equal to "0000" means success. As
 * the program-list callback, it restarts AppointedLiveMonitor with the new list.
 */
package com.obbetia.tvpie.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obbetia.tvpie.http.HttpClientUtil;
import com.obbetia.tvpie.util.JsonConvertUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessProgram implements OnLiveProgramGottenListener {

    private static final String TAG = "ProcessProgram";
    private Context mContext;
    /**
     * Holds the last list returned by getProgramList; a failed fetch leaves the previous list in
     * place.
     */
    private List<ProgramItem> programList = new ArrayList<ProgramItem>();

    private String addEpgUrl = "http://tvpai.example/tvpaiservice/rest/wx/addUserPlayEpg";
    private String epgListUrl = "http://tvpai.example/tvpaiservice/rest/wx/getUserEpgList?openid=";
    private String deleteEpgUrl = "http://tvpai.example/tvpaiservice/rest/wx/delUserPlayEpg?openid=";
    private String updateRoomEndTimeUrl = "http://tvpai.example/tvpaiservice/rest/wx/updateRoomEndtime?timelong=";
    private String addHistoryUrl = "http://history.example/history/add?";
    private String updateHistoryUrl = "http://history.example/history/update?";

    public ProcessProgram(Context context) {
        mContext = context;
    }

    public void saveProgramOpenId(String openId) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("program_openId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("openId", openId);
        // commit writes synchronously and blocks until the preference is stored.
        editor.commit();
    }

    public String getProgramOpenId() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("program_openId", Context.MODE_PRIVATE);
        // Returns "999" when no open id has been saved yet.
        return mSharedPreferences.getString("openId", "999");
    }

    public boolean addProgram2Server(String openid, String id, String room_id, String media_type) {
        Log.d(TAG, "===>addProgram2Server");
        Log.d(TAG, "openid=" + openid + ", id=" + id + ", room_id=" + room_id + " ,media_type=" + media_type);
        boolean status = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put("openid", openid);
        map.put("id", id);
        map.put("room_id", room_id);
        map.put("media_type", media_type);
        map.put("mac", SystemUtils.getDeviceMacAddress());

        // The map, including the device MAC, goes through JsonConvertUtil to become the POST body.
        String json = JsonConvertUtil.beanToJsonStr(map);

        String result = HttpClientUtil.sendPostRequest(addEpgUrl,
                json);
        Log.i(TAG, "addProgram2Server response ===>" + result);

        // Only a reply whose code is "0000" counts as success. Malformed JSON is logged and gives
        // false, while a reply without a code field throws from the equals call.
        if (result != null) {
            try {
                Map<String, String> resultMap = JSON.parseObject(result, Map.class);
                Log.d(TAG, "add program response is===>" + resultMap.get("code"));
                status = resultMap.get("code").equals("0000");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public List<ProgramItem> getProgramList(String openid) {
        Log.d(TAG, "===>getProgramList");
        String result = HttpClientUtil.sendGetRequest(epgListUrl + encodeParam(openid));
        if (result == null) {
            // Null here means the request failed, not that the user has no programs.
            return null;
        }
        Log.d(TAG, "get program list response is===>" + result);
        // Parse errors are not caught here, so a reply that is not a JSON array throws to the
        // caller.
        programList = JSON.parseArray(result, ProgramItem.class);
        return programList;
    }

    public boolean delUserPlayProgram(String oldOpenId) {
        Log.d(TAG, "===>delUserPlayProgram");
        boolean status = false;
        Log.d(TAG, "delete url is===>" + deleteEpgUrl + oldOpenId + "&mac=" + SystemUtils.getDeviceMacAddress());
        // The log above shows the raw open id and MAC, while the request itself sends URL-encoded
        // values.
        String result = HttpClientUtil.sendGetRequest(deleteEpgUrl + encodeParam(oldOpenId) + "&mac=" + encodeParam(SystemUtils.getDeviceMacAddress()));
        if (result != null) {
            Map<String, String> resultMap = JSON.parseObject(result, Map.class);
            Log.d(TAG, "delete program result is===>" + resultMap.get("code"));
            // JSON errors and a missing code field are not caught here and reach the caller.
            status = resultMap.get("code").equals("0000");
        }
        return status;
    }

    public void addPlayHistory(final String openid, final String id,
                               final String source, final String visitLink, final String cname,
                               final String index) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Joins id, source and index with slashes: id "12", source "hd" and index "3" give
                // "12/hd/3", sent encoded as "12%2Fhd%2F3".
                String source_id = id + "/" + source + "/" + index;
                // Every new history entry starts at point 0.
                int point = 0;
                String historyUrl = addHistoryUrl + "uid=" + encodeParam(openid) + "&type=" +
                        "VIDEO" + "&rsPath=" + encodeParam(source_id) + "&url=" + encodeParam(visitLink) + "&title=" + encodeParam(cname) + "&point=" + point;

                Log.d(TAG, "addPlayerHistory url : " + historyUrl);
                try {
                    String result = HttpClientUtil.sendGetRequest(historyUrl);
                    Log.d(TAG, "add history response is===>" + result);
                    if (result != null) {
                        Map<String, Integer> resultMap = JSON.parseObject(result, Map.class);
                        // A reply without hid unboxes null and throws, which the catch below logs.
                        // The id is only logged, never returned.
                        int historyId = resultMap.get("hid");
                        Log.d(TAG, "historyId is===>" + historyId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public boolean updateRoomEndTime(String timelong) {
        Log.d(TAG, "===>updateRoomEndTime");
        boolean status = false;
        Log.d(TAG, "updateRoomEndTime timeLong ===>" + timelong);
        // The room id comes from the same preferences file and defaults to "999".
        String url = updateRoomEndTimeUrl + encodeParam(timelong) + "&roomid=" + encodeParam(getRoomId());
        String result = HttpClientUtil.sendGetRequest(url);
        if (result != null) {
            Map<String, String> resultMap = JSON.parseObject(result, Map.class);
            status = resultMap.get("code").equals("0000");
        }
        return status;
    }

    private String getRoomId() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("program_openId", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("roomId", "999");
    }

    private static String encodeParam(String value) {
        // String.valueOf turns null into the text "null", so a null argument is sent as that word
        // instead of failing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public void onLiveProgramGotten(List<ProgramItem> list) {
        // A null list throws here, before the monitor is touched.
        Log.d("live", "onLiveProgramGotten->program size: " + list.size());
        // Stops, reloads and restarts like AppointedLiveMonitor.startMonitorByRecMsg, except that
        // the monitor keeps the ProcessProgram it already has.
        if (AppointedLiveMonitor.getInstance(mContext).isMonitoring()) {
            AppointedLiveMonitor.getInstance(mContext).stopMonitor();
        }
        AppointedLiveMonitor.getInstance(mContext).addLive(list);
        AppointedLiveMonitor.getInstance(mContext).startMonitor();
    }
}
