package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmebex.kalangan.musicplayer.MusicPlayerService;

/** Pauses playback when a headset is unplugged. */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration reports an old state, not an unplug.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction()) && intent.getIntExtra("state", -1) == 0) {
            Intent pause = new Intent(context, MusicPlayerService.class);
            pause.putExtra(AppConstants.IntentExtras.extraAction, AppConstants.MediaActions.actionPause);
            context.startService(pause);
        }
    }
}
