package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether an album's download may start, and the storage permission a download needs on old
 * systems. The constructor only keeps the context, so it may run before the context is attached.
 */
public class DownloadPermissionChecker {

    public Context context;
    public StateHolder stateHolder = new StateHolder();

    public DownloadPermissionChecker(Context context) {
        this.context = context;
    }

    /** A download needs external storage and a network. */
    public boolean canDownload(Context context, AlbumInfo albumInfo) {
        return stateHolder.isStorageAvailable() && NetworkUtil.isNetworkAvailable(context);
    }

    /** Asks for the storage permission where the system still needs it for downloads. */
    public void checkPermission(Activity activity, AlbumInfo albumInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }
}
