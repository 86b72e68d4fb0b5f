/*
 * Wraps checks of external storage mount state and of the media scanner, plus single-file
 * deletion; each paired name returns the same result as its partner.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** Storage and media-scanner state, and file removal. */
public class StateHolder {

    public boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isStorageReady() {
        return isStorageAvailable();
    }

    /** True while the media scanner reports a running scan. */
    public boolean isMediaScanning(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            // The answer rests only on whether the scanner query returns at least one row; a null
            // cursor or any exception counts as not scanning.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, including the early returns, so the cursor is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean isMediaScanRunning(Context context) {
        return isMediaScanning(context);
    }

    public boolean deleteFile(File file) {
        return file.delete();
    }
}
