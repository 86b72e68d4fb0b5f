/*
 * Turns phone broadcasts into a pause request for MusicPlayerService. A phone-state change to
 * ringing or off-hook, or an outgoing-call broadcast, starts the service with the pause action.
 * Any other state, such as idle, does nothing.
 */
package com.renmebex.kalangan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.renmebex.kalangan.musicplayer.MusicPlayerService;

import unnamed.AppConstants;

/** Pauses playback when a call rings, is answered or is placed. */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean pause;
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            pause = TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                    || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
        } else {
            // Any action other than a phone-state change pauses only when it is the outgoing-call
            // broadcast; a null action gives false.
            pause = Intent.ACTION_NEW_OUTGOING_CALL.equals(action);
        }
        if (pause) {
            Intent pauseIntent = new Intent(context, MusicPlayerService.class);
            pauseIntent.putExtra(AppConstants.IntentExtras.extraAction, AppConstants.MediaActions.actionPause);
            context.startService(pauseIntent);
        }
    }
}
