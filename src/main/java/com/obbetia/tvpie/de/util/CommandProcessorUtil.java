/*
 * Carries out commands on the TV side. It shows toasts for unsupported local media pushes, hands
 * other media to the shared CallPlayer and forwards setting values to it. It also tracks the mute
 * state for calls, opens browsers or activities and sends broadcasts. One lazily created instance
 * holds the context, the CallPlayer and a main-thread Handler. callPlayer stores the media it
 * plays in PlayerInfoUtil.item, which InfoProcessorUtil.getMediaData later reads.
 */
package com.obbetia.tvpie.de.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;
import com.obbetia.tvpie.deservice.data.DECommandData;
import com.obbetia.tvpie.deservice.temp.SkyData;
import com.obbetia.tvpie.deservice.temp.SkyMediaItem;
import com.obbetia.tvpie.deservice.temp.SkyMediaParseStatus;
import com.obbetia.tvpie.deservice.temp.SkyMediaType;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.util.ContextAssistant;

import java.util.HashMap;
import java.util.Map;

public class CommandProcessorUtil {
    private Context mContext;
    private CallPlayer callPlayer;
    private static CommandProcessorUtil instance;
    /**
     * Action that receivers of cmdBroadcast filter on.
     */
    private static final String COMMAND_BROADCAST_ACTION = "com.skytvos.deservice.broadcast";

    private static final String TEXT_UPDATE_BROAD = "com.obbetia.controlservice.updatetext";
    private static final String TEXT_INPUT_BROAD = "com.obbetia.controlservice.INPUT_TEXT";
    private static final String INPUT_TEXT = "INPUT_TEXT";
    private static final String UPDATE_TEXT = "update_text";
    private static final String TAG = "CommandProcessorUtil";
    private String separator = "\t \n"; // TAB, space, changeline
    /**
     * Last mute state chosen by dealCall; it starts false.
     */
    private boolean needSetMute = false;

    /**
     * The Handler is bound to the main looper, so the toasts that callPlayer requests appear on
     * the UI thread whatever thread issues the command. Message codes 0, 1 and 2 pick the video,
     * picture and audio notices.
     */
    private CommandProcessorUtil(Context context) {
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    ContextAssistant.showToast(mContext, "暂不支持电视派本地视频推送");
                    break;
                case 1:
                    ContextAssistant.showToast(mContext, "暂不支持电视派本地图片推送");
                    break;
                case 2:
                    ContextAssistant.showToast(mContext, "暂不支持电视派本地音乐推送");
                    break;
                }
            }
        };
        if(callPlayer == null){
            callPlayer =  MicroMsgPushApplication.getCallPlayer();
        }
    }
    
    /**
     * Lazy singleton without synchronization: the context from the first call is kept and the
     * context passed to later calls is ignored.
     */
    public static CommandProcessorUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CommandProcessorUtil(context);
        }
        return instance;
    }

    public void playOrPause() {
    }   

    /**
     * Only records the flag in the shared PlayerInfoUtil instance.
     */
    public void setSeekMode(boolean seekSwitch) {
        Log.e(TAG, "setSeekMode   "+seekSwitch);
        PlayerInfoUtil.getInstance().setSeekSwitch(seekSwitch);
    }
    
    public void getCurrentAppInfo() {
       
    }

    public void seek(String param) {
        Log.i(TAG, "===>seek");
        long seekTo = Integer.valueOf(param);
        
    }
    
    public void stop() {
        Log.i(TAG, "===>stop");
    }

    public void playPre() {
        Log.i(TAG, "===>playPre");
    }

    public void playNext() {
        Log.i(TAG, "===>playNext");
    }

    public void restoreDefaultIME() {
        Log.i(TAG, "===>restoreDefaultIME");
    }
    
    public void setDefaultIME(String params) {
        Log.i(TAG, "===>setDefaultIME");
    }

    public void showSms(String strSms) {
        Log.i(TAG, "showSms = " + strSms);
        showMiniToast(strSms);
    }

    public void showCall(String strCall) {
        showMiniToast(strCall);
    }

    private void showMiniToast(String strCall) {
        Log.i(TAG, "showCall = " + strCall);
        if (!TextUtils.isEmpty(strCall)) {
        }
    }

    /**
     * Answer turns needSetMute on and hangup turns it off. Any other string keeps the previous
     * value and applies it again, so the field always holds the latest call state.
     */
    public void dealCall(String strCall) {
        if (SkyDEServiceDefs.SKY_CALL_ANSWER.equals(strCall)) {
            needSetMute = true;
        } else if (SkyDEServiceDefs.SKY_CALL_HANGUP.equals(strCall)) {
            needSetMute = false;
        }
        setMute(needSetMute);
        Log.i(TAG, "deal call needSetMute:" + needSetMute);
    }

    private void setMute(boolean needSetMute) {
        Log.i(TAG, "===>setMute");
       
    }

	public void changeDtvChannel(String strId) {
		Log.i(TAG, "changeDtvChannel(), channelId  " + strId);
	}

    /**
     * Items whose URL is marked parsed never reach the player: their type picks a toast (video 0,
     * picture 1, audio 2), and other types do nothing. Every other item first stores a copy of its
     * id, name and url in PlayerInfoUtil.item, then callCommonPlayer plays the raw url.
     */
    public void callPlayer(String strVideo) {
        Log.i(TAG, "===>callPlayer");
        SkyMediaItem item = new SkyMediaItem(strVideo);
        Log.i(TAG, 
                "gqw, type = " + item.type +
                ", id = " + item.id +
                ", url = " + item.url +
                ", name = " + item.name);
        SkyMediaItem result = new SkyMediaItem();
        result.id = item.id;
        result.name = item.name;
        result.url = item.url;
        Log.i(TAG, "parse status = " + item.parseStatus);
        if(item.parseStatus == SkyMediaParseStatus.MEDIA_URL_PARSED) {
            if(item.type.ordinal() == SkyMediaType.MEDIA_PHONE_RENDER_VIDEO.ordinal()) {
                mHandler.sendEmptyMessage(0);
            } else if(item.type.ordinal() == SkyMediaType.MEDIA_DLNA_RENDER_PICTURE.ordinal()) {
                mHandler.sendEmptyMessage(1);
            } else if(item.type.ordinal() == SkyMediaType.MEDIA_PHONE_RENDER_AUDIO.ordinal()) {
                mHandler.sendEmptyMessage(2);
            }
        } else {
        	PlayerInfoUtil.item = result;
        	callPlayer.callCommonPlayer(item.url, "1000", item.name, "dy", true, true);
        }
    }
    
    /**
     * Turns a one-based numeric string into a zero-based index. "3" gives 2, and "0" stays 0
     * because only positive values are decremented. Empty, non-digit or too-large input (the parse
     * throws) gives -1, and the digits-only check rules out a minus sign.
     */
    private int getChildId(String str) {
        int childId = -1;

        if (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) {
            try {
                childId = Integer.parseInt(str);
            } catch (Exception e) {
                Log.e(TAG, "getChildId, Exception = " + e.getMessage());
            }
        }

        if (childId > 0) {
            childId--;
        }

        return childId;
    }

     public void sendCommand(final String commandData) {
         DECommandData cmdData = new  DECommandData(commandData);
         
     }
     
    public void onTextChanged(String text) {
        Log.i(TAG, "===>onTextChanged");
        Intent intent = new Intent(TEXT_UPDATE_BROAD);
        intent.putExtra(UPDATE_TEXT, text);
    }

     public void onInputTextChanged(String text) {
         Log.i(TAG, "===>onInputTextChanged");
         Intent intent = new Intent(TEXT_INPUT_BROAD);
         intent.putExtra(INPUT_TEXT, text);
     }

	public void onVoiceTextChanged(String text) {
		Log.i(TAG, "onVoiceTextChanged text:" + text);
	}

     /**
      * BROWSER opens the param as a URI in whatever activity handles ACTION_VIEW. AndroidBrowser
      * starts a fixed browser component, and any other action is passed to startApp as a package
      * name.
      */
     public void onAppStart(String action, String param) {
         if(action.equals("BROWSER")){
            Uri uri = Uri.parse(param);
            String scheme = uri.getScheme();
            // Only http and https pass. A param without a scheme yields a null scheme, which fails
            // both checks, so it is logged and dropped.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                Log.e(TAG, "onAppStart, unsupported uri scheme = " + scheme);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("TitlebarEnabled", "false");
            // NEW_TASK is required when an activity is started from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
       }else if(action.equals("AndroidBrowser")){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            mContext.startActivity(intent);
       }else{
           startApp(action);
       }
     }

    public void startApp(String packageName) {
    }

    /**
     * Splits params on the separator sequence and treats element 0 as the target. Each later
     * non-null element is mapped by its position to "i_KEY", so a second element x becomes
     * 1_KEY=x.
     */
    public void startNewActivity(String params) {
        String[] array = parseParamsString(params);
        if (array[0] != null) {
            Map<String, String> intentExtra = new HashMap<String, String>();
            String extraKey = "";
            for (int i = 1; i < array.length; i++) {
                extraKey = i + "_KEY";
                if (array[i] != null) {
                    intentExtra.put(extraKey, array[i]);
                }
            }
        }
    }

    @Deprecated
    public void startActivity(String intentAction) {
        Intent intent = new Intent();
        // "ACTION/x/y" gives action ACTION with extras 1_KEY=x and 2_KEY=y. When no activity
        // matches, the caught ActivityNotFoundException is only printed.
        String[] temp = intentAction.split("/");
        for (int i = 0; i < temp.length; ++i) {
            System.out.println(temp[i]);
        }
        intent.setAction(temp[0]);
        String keyExtra;
        for (int i = 1; i < temp.length; i++) {
            keyExtra = i + "_KEY";
            intent.putExtra(keyExtra, temp[i]);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 用分隔符拼接各参数
    private String getParamsString(String... params) {
        // A separator follows every param, including the last, so ("a","b") gives a, separator, b,
        // separator. parseParamsString reverses this because split drops the trailing empty
        // string.
        String ret = "";
        for (int i = 0; i < params.length; i++) {
            ret += params[i] + separator;
        }
        return ret;
    }

    private String[] parseParamsString(String s) {
        // String.split treats the separator as a regular expression, so it matches the whole
        // tab-space-newline sequence, not any one of the three characters.
        return s.split(separator);
    }

    /**
     * Receivers read the command name from "command" and its payload from "params".
     */
    public void cmdBroadcast(String cmd, String data) {
        Log.i(TAG, "cmdBroadcast, cmd = " + cmd);
        Intent intent = new Intent(COMMAND_BROADCAST_ACTION);
        intent.putExtra("command", cmd);
        intent.putExtra("params", data);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Sends the channel name under the "Channame" extra with the DTV_PLAY_CHANNALENAME action.
     */
    public void switchDtvChannel(String extra) {
        Log.i(TAG, "channelName = " + extra);
        Intent intent = new Intent();
        intent.setAction("DTV_PLAY_CHANNALENAME");
        intent.putExtra("Channame", extra);
        mContext.sendBroadcast(intent);
    };
    
    public void openSensor(String name) {
        
    }
    
    public void closeSensor(String name) {
        
    }
    
    /**
     * Reads config and value from the JSON and passes both to CallPlayer.simulateDeserviceVolKey.
     * The result is true whatever the player does with them.
     */
    public boolean setSystemSetting(String json) {
        Log.i(TAG, "===>setSystemSetting");
        SkyData data = new SkyData(json);
        String config = data.getString("config");
        String value = data.getString("value");
        Log.e(TAG, "setSystemSetting, config = " + config + ", value = " + value);
    	callPlayer.simulateDeserviceVolKey(config, value);
		return true;
    }
    
    private boolean setSwitchData(String config, String value) {
         Log.i(TAG, "===>setSwitchData");
        return true;
    }
    
    private boolean setInfoData(String config, String value) {
         Log.i(TAG, "===>setInfoData");
        return true;
    }
    
    private boolean setRangeData(String config, String value) {
         Log.i(TAG, "===>setRangeData");
        return true;
    }
    
    private boolean setEnumData(String config, String value) {
        Log.i(TAG, "===>setEnumData");
        return true;
    }

    private boolean getBoolFromEnum(String enumType) {
         Log.i(TAG, "===>getBoolFromEnum");
        return true;
    }
    
    public void resetTV() {
        Log.e(TAG, "resetTV ..." );
    }
    
    public void clearDataFromMobile(String type) {
        Log.i(TAG, "clearDataFromMobile, type = " + type);
        if ("USERSERVICE_CMD_CLEAR_FAVORITES".equals(type)) {
        } else if ("USERSERVICE_CMD_CLEAR_HISTORIES".equals(type)) {
        }
    }
    
    public void clearDataFromMobile2(String type) {
        Log.i(TAG, "clearDataFromMobile, type = " + type);
        if ("USERSERVICE_CMD_CLEAR_FAVORITES".equals(type)) {
        } else if ("USERSERVICE_CMD_CLEAR_HISTORIES".equals(type)) {
        }
    }
    
    /**
     * Created in the constructor; it handles only message codes 0 to 2.
     */
    Handler mHandler ;

   
}
