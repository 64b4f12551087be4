/*
 * Keeps the static phoneRinging flag in step with the phone's call state and calls
 * MainActivity.stopAudio when a call rings or is answered.
 */
package com.belridex;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallListener extends PhoneStateListener {
	
	/**
	 * True only while the last reported state is ringing.
	 */
	public static Boolean phoneRinging = false;
	 
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
    	switch(state){ 
    		// Idle only clears the flag; playback is not restarted here.
    		case TelephonyManager.CALL_STATE_IDLE:
    			Log.v("PHONE CALL LISTENER", "IDLE");
    			phoneRinging = false;
    			break;
    			
    		case TelephonyManager.CALL_STATE_OFFHOOK:
    			Log.v("PHONE CALL LISTENER", "OFFHOOK");
    			phoneRinging = false;
    			MainActivity.stopAudio();
    			break;
			
    		case TelephonyManager.CALL_STATE_RINGING:
    			Log.v("PHONE CALL LISTENER", "RINGING");
    			phoneRinging = true;
    			MainActivity.stopAudio();
    			break;	
    	}				
	}
}
