/*
 * Turns remote key, mouse, move, roll and touch events, which arrive as strings, into log lines,
 * and turns named key presses into simulateKey calls on the CallPlayer fetched at construction. It
 * also tracks whether keyboard/mouse or touch is the current input mode. Every public key, mouse,
 * move and roll handler calls open(vKeyBoard), and onTouch calls open(vTouch). open flips the two
 * mode flags so that, after a switch, only the requested one is set, and it runs cleanup first
 * whenever a mode was already set. onMove and onTouch parse their params into DEMoveData or
 * DETouchData and pass the fields to private overloads that only log them.
 */
package com.obbetia.tvpie.de.util;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.obbetia.tvpie.MicroMsgPushApplication;
import com.obbetia.tvpie.deservice.data.DEMoveData;
import com.obbetia.tvpie.deservice.data.DETouchData;
import com.obbetia.tvpie.player.CallPlayer;

/**
 * 处理键盘实时输入的帮助类
 *
 */
public class InputProcessorUtil {
	
	private final static String TAG = "InputProcessor";
	/**
	 * Created by the first getInstance call; the Context given then is the one kept for the life
	 * of the process.
	 */
	private static InputProcessorUtil instance = null;
	private Context mContext = null;
	/**
	 * Both flags start false and are cleared together by cleanup; after open switches modes,
	 * exactly one of them is true.
	 */
	private boolean isTouchOpen = false;
	private boolean isKeyBoardOpen = false;
	private CallPlayer callPlayer;
		
	/**
	 * test keeps its initial false here, so open always takes the mode-switch branch; when true,
	 * open would only log once and set hasInit.
	 */
	private boolean test = false;
	private boolean hasInit = false;
	
	private InputProcessorUtil(Context ctx) {
		this.mContext = ctx;
		// Fetched once, so onKeyPressed always drives the CallPlayer the application held when the
		// instance was built.
		callPlayer = MicroMsgPushApplication.getCallPlayer();
	}
	
	/**
	 * ctx matters only on the first call; later calls return the same instance whatever context
	 * they pass.
	 */
	public static InputProcessorUtil getInstance(Context ctx) {
		if(instance == null) {
			instance = new InputProcessorUtil(ctx);
		}
		
		return instance;
	}
	
	public void init() {
		Log.d(TAG, "==>InputProcessorUtil init");

	}
	
	public void cleanup() {
		// Clearing both flags makes the next open of either type run its switch branch again.
		Log.d(TAG, "cleanup()->===== cleanup method =====");

		isTouchOpen = false;
		isKeyBoardOpen = false;
	}
		
	//key
	public void onKeyDown(String key){
		Log.i(TAG, "onKeyDown(String)-> key: " +  key);

		
		//open InputType vKeyBoard;此type用来虚拟键盘和鼠标
		open(InputType.vKeyBoard);
	}
	
	private void onKeyDown(KeyEvent key){
		Log.i(TAG, "onKeyDown(KeyEvent)->key: " + key);
		
		
	}
	
	public void onKeyPressed(String key){
		Log.i(TAG, "onKeyPressed(String)->key: " +  key);
		
		// Exact, case-sensitive matches, e.g. "SKY_KEY_BACK" sends "return" and "SKY_KEY_CENTER"
		// sends "ok"; any other name sends nothing but still reaches open, and a null key throws
		// at the first equals.
		if(key.equals("SKY_KEY_LEFT")){
			callPlayer.simulateKey("left");
		}else if(key.equals("SKY_KEY_RIGHT")){
			callPlayer.simulateKey("right");
		}else if(key.equals("SKY_KEY_UP")){
			callPlayer.simulateKey("up");
		}else if(key.equals("SKY_KEY_DOWN")){
			callPlayer.simulateKey("down");
		}else if(key.equals("SKY_KEY_CENTER")){
			callPlayer.simulateKey("ok");
		}else if(key.equals("SKY_KEY_BACK")){
			callPlayer.simulateKey("return");
		}else if(key.equals("SKY_KEY_MENU")){
			callPlayer.simulateKey("menu");
		}else if(key.equals("SKY_KEY_HOME")){
			callPlayer.simulateKey("home");
		}
		
		//open InputType vKeyBoard;此type用来虚拟键盘和鼠标
		open(InputType.vKeyBoard);
	}
	
	private void onKeyPressed(KeyEvent key){
		Log.i(TAG, "onKeyPressed(), key = " +key);
		
		
	}
	
	public void onKeyUp(String key){
		Log.i(TAG, "onKeyUp(String)->key: " +  key);
		
		//open InputType vKeyBoard;此type用来虚拟键盘和鼠标
		open(InputType.vKeyBoard);
	}
	
	private void onKeyUp(KeyEvent key){
		Log.i(TAG, "onKeyUp(KeyEvent)->key: " +  key);
		
	}

	//mouse
	public void onMouseDown(int x, int y) {
		Log.d(TAG,"onMouseDown(int, int)->x: "+x + ", y: " +y);
		
		

	}
	
	public void onMouseUp(int x, int y) {
		Log.d(TAG,"onMouseUp(int, int)->x: "+x + ", y: " +y);
	
	}
	
	public void onMoveTo(int x, int y) {
		Log.d(TAG,"onMoveTo(int, int)->x: "+x + ", y: " +y);
		
		

	}
	
	public void onMove(String params) {
		Log.i(TAG, "onMove(String)->params: " + params);
		
		
		// The mode switch happens before params is parsed; the parsed x and y only reach the
		// logging overload.
		open(InputType.vKeyBoard);
		
		DEMoveData moveData = new DEMoveData(params);
		
		onMove(moveData.x, moveData.y);
	}

	private void onMove(float x, float y){
		Log.i(TAG, "onMove(float, float)->x=" + x+ ", y="+y);
		

	}
	
	
	public void onRollDown() {
		Log.i(TAG, "onRollDown()->----- onRollDown method ----");

		//open InputType vKeyBoard;此type用来虚拟键盘和鼠标
		open(InputType.vKeyBoard);
	}
	
	public void onRollUp() {
		Log.i(TAG, "onRollUp()->----- onRollUp method ----");

		open(InputType.vKeyBoard);
	}
	
	
	public void mouseClick(String params){
		Log.i(TAG, "mouseClick(String)->params: " + params);

		//open InputType vKeyBoard;此type用来虚拟键盘和鼠标
		open(InputType.vKeyBoard);
	}
	
	public void mouseDown(String params){
		Log.i(TAG, "mouseDown(String)->params: " + params);

		open(InputType.vKeyBoard);
	}
	
	public void mouseUp(String params){
		Log.i(TAG, "mouseUp(String)->params: " + params);

		open(InputType.vKeyBoard);
	}
	
	//touch
	public void onTouch(String params) {
		Log.i(TAG, "onTouch(String)->params: " + params);

		// Switching to touch mode turns the keyboard flag off, so the next key or mouse event goes
		// through reopenInput and cleanup again.
		open(InputType.vTouch);
		
		DETouchData touchData = new DETouchData(params);
		
		onTouch(touchData.xArrays, touchData.yArrays, touchData.press);
	}

	private void onTouch(float[] xArray, float[] yArray, int press){
		// Concatenating float arrays logs their object references, not their contents.
		Log.i(TAG, "onTouch()->xArray=" + xArray + ", yArray=" +yArray + ", press="+press);
	
	}
	
	
	/**
	 * The two modes that open tracks through isKeyBoardOpen and isTouchOpen.
	 */
	public enum InputType {
		vKeyBoard,
		vTouch
	}
	
	// 切换当前输入类型 (键盘/鼠标 或 触摸), 切换时先清理之前的状态
	private void open(InputType Type){
		Log.e(TAG, "open(InputType)->type="+Type);

		if(test){
			if(!hasInit){
				Log.e(TAG, "dev, open, no params...");
			}
			
			hasInit=true;
		}else{
			// Example: with keyboard mode on, onTouch takes the vTouch case; reopenInput sees
			// isKeyBoardOpen set and calls cleanup, then isTouchOpen becomes true. A second
			// onTouch finds isTouchOpen already true and does nothing.
			switch (Type) {
			case vKeyBoard:
				if(!isKeyBoardOpen){
					reopenInput(Type);
					isKeyBoardOpen = true;
					isTouchOpen = false;
				}
				
				break;
			case vTouch:
				if(!isTouchOpen){
					reopenInput(Type);
					isTouchOpen = true;
					isKeyBoardOpen = false;
				}
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Type is not read here; cleanup runs only when some mode is already open, and it clears both
	 * flags before open sets the new one.
	 */
	private void reopenInput(InputType Type){
		if(isKeyBoardOpen || isTouchOpen){
			cleanup();
		}
	}
	
	
	
	/**
	 * Both soft-keyboard callbacks only log; value is not read.
	 */
	public void onSoftKeyboardIn(String value){
		Log.i(TAG, "===>onSoftKeyboardIn");
	}
	
	public void onSoftKeyboardStop(String value){
		Log.i(TAG, "===>onSoftKeyboardStop");
	}
	
	
}
