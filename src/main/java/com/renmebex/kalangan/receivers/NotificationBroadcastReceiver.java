/*
 * Copies the three player extras of an incoming broadcast into a fresh intent aimed at
 * MusicPlayerService and starts the service with it, so a button press on the notification reaches
 * the player.
 */
package com.renmebex.kalangan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmebex.kalangan.musicplayer.MusicPlayerService;

import unnamed.AppConstants;

/** Passes a player request (action, notification button, origin) on to MusicPlayerService. */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent request = new Intent(context, MusicPlayerService.class);
        request.putExtra(AppConstants.IntentExtras.extraAction,
                intent.getStringExtra(AppConstants.IntentExtras.extraAction));
        request.putExtra(AppConstants.IntentExtras.extraButton,
                intent.getStringExtra(AppConstants.IntentExtras.extraButton));
        // An absent origin flag is forwarded as false; the two string extras are forwarded as null
        // when the broadcast lacks them.
        request.putExtra(AppConstants.IntentExtras.extraFromNotification,
                intent.getBooleanExtra(AppConstants.IntentExtras.extraFromNotification, false));
        context.startService(request);
    }
}
