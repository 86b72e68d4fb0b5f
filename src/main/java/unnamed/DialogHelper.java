package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

/**
 * Preferences, toolbars, progress and message dialogs, snackbars and network checks shared by the
 * screens. Every preference goes to the app's default shared preferences, so the names that read
 * and write one value (getInt / getPrefInt / getCount, putBoolean / markRated / setFlag ...) reach
 * the same store.
 */
public class DialogHelper {

    public static ProgressDialog progressDialog;
    /** True while a progress dialog started by startLoading has not been dismissed. */
    public static boolean loading = false;

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* Preferences */

    public boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public void markRated(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public void setFlag(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public int getPrefInt(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue);
    }

    public int getCount(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public void savePrefInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public void setCount(Context context, String key, int value) {
        putInt(context, key, value);
    }

    /** Returns the given value of the counter plus one; the caller saves it. */
    public int incrementPrefInt(Context context, String key, int value) {
        return value + 1;
    }

    /** Clears the library data cached beside the JSON files: the stored albums. */
    public void clearLibraryCache(Context context) {
        new AppDataStore(context).clearAlbums();
    }

    public void clearData(Context context) {
        clearLibraryCache(context);
    }

    /** The pending update or replace stored for an album, or null when there is none. */
    public String getDownloadStatus(AlbumInfo albumInfo) {
        if (albumInfo == null || albumInfo.downloadStatus == null) {
            return null;
        }
        String status = albumInfo.downloadStatus;
        if (status.equalsIgnoreCase(AppConstants.ButtonConstants.ACTION_UPDATE)
                || status.equalsIgnoreCase(AppConstants.ButtonConstants.ACTION_REPLACE)) {
            return status;
        }
        return null;
    }

    /* Toolbars: the screen's Toolbar becomes its action bar. */

    public Toolbar findToolbar(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(id);
        activity.setActionBar(toolbar);
        activity.getActionBar().setDisplayShowTitleEnabled(false);
        return toolbar;
    }

    public Toolbar findToolbarById(Activity activity, int id) {
        return findToolbar(activity, id);
    }

    public Toolbar inflateToolbar(Activity activity, int id) {
        return findToolbar(activity, id);
    }

    public Toolbar setupToolbar(Activity activity, int id) {
        return findToolbar(activity, id);
    }

    /* Network */

    public boolean isOnline(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /* Progress and messages */

    public static void showProgress(Context context, String message) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(dialog -> loading = false);
        progressDialog.show();
    }

    public static void startLoading() {
        loading = true;
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        loading = false;
    }

    public static void resetPending() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Ready once no progress dialog is pending. */
    public boolean isReady() {
        return !loading;
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void reportError(Exception e, Context context) {
        Log.e("DialogHelper", "Error", e);
        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /** Fetches an image into the image loader's cache ahead of its use. */
    public void loadImage(Context context, String url) {
        ImageLoader.with(context).load(url).diskCacheStrategy(CacheStrategy.ALL).into(new ImageView(context));
    }

    /**
     * Shows a bar with a message and an action button at the bottom of the given view group. A
     * click on the action runs the listener and removes the bar. Duration -2 keeps it until then;
     * any other duration removes it after a few seconds.
     */
    public View showSnackbar(Activity activity, String message, String action, final View.OnClickListener listener,
                             int duration, int parentId) {
        final ViewGroup parent = activity.findViewById(parentId);
        final LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFF323232);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setText(action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(bar);
                listener.onClick(v);
            }
        });
        bar.addView(text);
        bar.addView(button);
        parent.addView(bar);
        if (duration != -2) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(bar);
                }
            }, 3500);
        }
        return bar;
    }
}
