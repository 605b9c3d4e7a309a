/*
 * Turns remote input events (move, touch, roll, mouse, key and keyboard actions) into calls on
 * InputProcessorUtil. onInput maps the action string to a SkyDEServiceInputEnum and passes the
 * parameter string on unchanged; unknown actions are dropped. init and cleanup go straight to the
 * helper and are driven by ControlService around each activation.
 */
package com.obbetia.tvpie.de.control;

import android.content.Context;
import android.util.Log;

import com.obbetia.tvpie.de.util.EnumUtil;
import com.obbetia.tvpie.de.util.InputProcessorUtil;
import com.obbetia.tvpie.deservice.SRTDEInputService;
import com.obbetia.tvpie.deservice.SRTDEService;
import com.obbetia.tvpie.deservice.SkyDEServiceDefs;

public class InputProcessor implements SRTDEInputService.SRTDEInputListener { 
    private final static String TAG = "InputProcessor";

    private InputProcessorUtil util = null;

    public InputProcessor(Context context) {
        util = InputProcessorUtil.getInstance(context);
    }

    /**
     * Called by ControlService.initProcessors right after construction, before the input service
     * is given this listener.
     */
    public void init() {
        util.init();
    }

    /**
     * Called from ControlService.cleanupProcessors when the provider is torn down on deactivation.
     */
    public void cleanup() {
        util.cleanup();
    }

    @Override
    public void onInput(String action, String params) {
        Log.i(TAG, "onInput(String, String)->action: " + action
                + "; params: " + params);
        // A null result from EnumUtil, meaning an unknown action, skips the switch.
        SkyDEServiceDefs.SkyDEServiceInputEnum event = EnumUtil.getInputEnum(action);
        if (event != null) {
            switch (event) {
                case SKY_COMMAND_INPUT_MOVE:
                    util.onMove(params);
                    break;
                case SKY_COMMAND_INPUT_TOUCH:
                    util.onTouch(params);
                    break;
                // Roll up and roll down take no parameters, so params is ignored for them.
                case SKY_COMMAND_INPUT_ROLL_DOWN:
                    util.onRollDown();
                    break;
                case SKY_COMMAND_INPUT_ROLL_UP:
                    util.onRollUp();
                    break;
                case SKY_COMMAND_INPUT_MOUSE_CLICK:
                    util.mouseClick(params);
                    break;
                case SKY_COMMAND_INPUT_MOUSE_DOWN:
                    util.mouseDown(params);
                    break;
                case SKY_COMMAND_INPUT_MOUSE_UP:
                    util.mouseUp(params);
                    break;
                case SKY_COMMAND_INPUT_KEY_DOWN:
                    util.onKeyDown(params);
                    break;
                case SKY_COMMAND_INPUT_KEY_UP:
                    util.onKeyUp(params);
                    break;
                case SKY_COMMAND_INPUT_KEY_PRESS:
                    util.onKeyPressed(params);
                    break;
                case SKY_COMMAND_INPUT_KEYBOARD_IN:
                    util.onSoftKeyboardIn(params);
                    break;
                case SKY_COMMAND_INPUT_KEYBOARD_STOP:
                    util.onSoftKeyboardStop(params);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onServiceActived(SRTDEService service, String targetName) {
    }

    @Override
    public void onServiceDeactived(SRTDEService service, String targetName) {
    }
}
