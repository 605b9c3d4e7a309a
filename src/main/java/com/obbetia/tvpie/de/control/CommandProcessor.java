/*
 * Receives remote commands from the command service and turns each one into a call on a
 * CommandProcessorUtil helper. The command name is mapped to a SkyDEServiceCommandEnum, a switch
 * picks the matching helper method, and the raw parameter string is passed on unchanged. Unknown
 * names are dropped without reply. A settings change also pushes the resulting settings back
 * through DEUtil.notifyInfo after a short wait.
 */
package com.obbetia.tvpie.de.control;

import android.content.Context;
import android.util.Log;

import com.obbetia.tvpie.de.util.CommandProcessorUtil;
import com.obbetia.tvpie.de.util.DEUtil;
import com.obbetia.tvpie.de.util.EnumUtil;
import com.obbetia.tvpie.de.util.InfoProcessorUtil;
import com.obbetia.tvpie.deservice.SRTDECommandService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

/**
 * Registered with SRTDECommandService by ControlService.initServices. A fresh instance is built
 * whenever the processors are rebuilt on activation.
 */
public class CommandProcessor implements SRTDECommandService.SRTDECmdListener {
    private static final String TAG = "CommandProcessor";
    private Context mContext;

    private CommandProcessorUtil cmdUtil;
    private InfoProcessorUtil infoUtil;

    /**
     * Both helpers come from their getInstance factories with this context. infoUtil is only used
     * to read the settings back after a change.
     */
    public CommandProcessor(Context context) {
        mContext = context;
        cmdUtil = CommandProcessorUtil.getInstance(mContext);
        infoUtil = InfoProcessorUtil.getInstance(mContext);
    }

    @Override
    public void onServiceActived(SRTDEService service, String targetName) {
        Log.i(TAG, "onServiceActived, targetName = " + targetName);
    }

    @Override
    public void onServiceDeactived(SRTDEService service, String targetName) {
    }

    @Override
    public void onExecCmd(String cmd, String parameters) {
        Log.i(TAG, "onExecCmd(), receive cmd: " + cmd);
        Log.d(TAG, "onExecCmd(), receive paramters" + parameters);
        // EnumUtil gives null for a name it does not recognise, and the null check below then
        // skips the switch, so an unknown command is silently ignored.
        SkyDEServiceDefs.SkyDEServiceCommandEnum sEnum = EnumUtil.getCommandEnum(cmd);
        if (sEnum != null) {
            switch (sEnum) {
                case SKY_COMMAND_CHANG_DTV:
                    cmdUtil.changeDtvChannel(parameters);
                    break;
                case SKY_COMMAND_CALL_PLAYER:
                    cmdUtil.callPlayer(parameters);
                    break;
                case SKY_COMMAND_PLAYER_PLAY_OR_PAUSE:
                    cmdUtil.playOrPause();
                    break;
                // Handled by the same callPlayer call as SKY_COMMAND_CALL_PLAYER, with the
                // parameters passed through as they are.
                case SKY_COMMAND_PLAYER_PLAY:
                    cmdUtil.callPlayer(parameters);
                    break;
                case SKY_COMMAND_PLAYER_PREV:
                    cmdUtil.playPre();
                    break;
                case SKY_COMMAND_PLAYER_NEXT:
                    cmdUtil.playNext();
                    break;
                case SKY_COMMAND_PLAYER_SEEK:
                    cmdUtil.seek(parameters);
                    break;
                case SKY_COMMAND_PLAYER_STOP:
                    cmdUtil.stop();
                    break;
                case SKY_COMMAND_RESET_DEFAULT_IME:
                    cmdUtil.restoreDefaultIME();
                    break;
                case SKY_COMMAND_SET_DEFAULT_IME:
                    cmdUtil.setDefaultIME(parameters);
                    break;
                case SKY_COMMAND_SEND_SMS:
                    cmdUtil.showSms(parameters);
                    break;
                case SKY_COMMAND_SEND_CALL:
                    cmdUtil.showCall(parameters);
                    break;
                case SKY_COMMAND_DEAL_CALL:
                    cmdUtil.dealCall(parameters);
                    break;
                case SKY_COMMAND_TEXT_CHANGED:
                    cmdUtil.onTextChanged(parameters);
                    break;
                case SKY_COMMAND_TEXT_INPUT:
                    cmdUtil.onInputTextChanged(parameters);
                    break;
                case SKY_COMMAND_VOICE_TEXT:
                    cmdUtil.onVoiceTextChanged(parameters);
                    break;
                case SKY_COMMAND_SEND_COMMAND:
                    cmdUtil.sendCommand(parameters);
                    break;
                case SKY_COMMAND_ACTION_STRAT_ACTIVITY:
                    cmdUtil.startNewActivity(parameters);
                    break;
                case SKY_COMMAND_START_APP:
                    cmdUtil.startApp(parameters);
                    break;
                case SKY_COMMAND_CLOSE_SENSOR:
                    cmdUtil.closeSensor(parameters);
                    break;
                case SKY_COMMAND_OPEN_SENSOR:
                    cmdUtil.openSensor(parameters);
                    break;
                case SKY_COMMAND_CHANGE_CHANNEL_BY_NAME:
                    cmdUtil.switchDtvChannel(parameters);
                    break;
                case SKY_COMMAND_ACTION:
                    cmdUtil.startActivity(parameters);
                    break;
                // Seek mode is a flag on the helper: SEEKMODEL sets it to true and UNSEEKMODEL
                // back to false. Neither case reads the parameters.
                case SKY_COMMAND_PLAYER_SEEKMODEL:
                    Log.v(TAG, "SKY_COMMAND_PLAYER_SEEKMODEL");
                    cmdUtil.setSeekMode(true);
                    break;
                case SKY_COMMAND_PLAYER_UNSEEKMODEL:
                    cmdUtil.setSeekMode(false);
                    break;
                case SKY_COMMAND_GET_APPINFO:
                    Log.v(TAG, "SKY_COMMAND_GET_APPINFO");
                    // Nothing returned by this call is used by the switch.
                    cmdUtil.getCurrentAppInfo();
					break;
				case SKY_COMMAND_CHANG_SETTING:
					// setSystemSetting reports whether anything changed. The updated settings are
					// sent back only on true, so a request that changes nothing produces no
					// notification.
					boolean isChanged = cmdUtil.setSystemSetting(parameters);
					Log.e(TAG, "setSystemSetting, isChanged = " + isChanged);
					if (isChanged) {
						try {
							// Blocks the thread that delivered the command for 500 ms before
							// reading the settings back. An interrupt only cuts the wait short and
							// is logged, and the notification below is still sent.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Log.e(TAG, "InterruptedException = " + e.getMessage());
						}
						// The info key is the SKY_SYSTEM_SETTING enum name. The value is read
						// fresh from InfoProcessorUtil.getSystemSetting, the same call
						// InfoProcessor uses to answer SKY_SYSTEM_SETTING queries.
						DEUtil.notifyInfo(SkyDEServiceDefs.SkyDEServiceInfoEnum.SKY_SYSTEM_SETTING.toString(), infoUtil.getSystemSetting(), mContext);
					}
					break;
				case SKY_COMMAND_TV_RESET:
					cmdUtil.resetTV();
					break;
				case SKY_COMMAND_CLEAR_TV_DATA:
					cmdUtil.clearDataFromMobile(parameters);
					break;
				// Enum values without a case here are accepted but do nothing.
				default:
					break;
            }

        }
    }

}
