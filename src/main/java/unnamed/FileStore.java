/*
 * Each name maps to a file directly under getFilesDir(). save writes the object's JSON text as
 * UTF-8, replacing any earlier content, and read parses it back. Both log the stack trace and turn
 * any failure into false or null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** JSON files cached in the app's private files folder. */
public class FileStore {

    public Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    public File file(String name) {
        return new File(context.getFilesDir(), name);
    }

    public boolean exists(String name) {
        return file(name).exists();
    }

    /**
     * Returns false when the file is missing or could not be removed.
     */
    public boolean delete(String name) {
        return file(name).delete();
    }

    public boolean save(JSONObject json, String name) {
        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The stored JSON, or null when the file is missing or unreadable. */
    public JSONObject read(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
