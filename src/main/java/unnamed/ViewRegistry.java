package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the app folder's listing: for one file kind (name is the ending, such as ".sof") it
 * writes an index file named after the key (".<key>_index"), one line per file with its path inside the folder
 * and its size. The files themselves stay where they are, so the player still opens them by path.
 */
public class ViewRegistry {

    public boolean encodeFolder(File folder, String name, String key) {
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        StringBuilder index = new StringBuilder();
        list(folder, "", name, index);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "." + key + "_index"))) {
            out.write(index.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void list(File folder, String prefix, String name, StringBuilder index) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list(file, prefix + file.getName() + "/", name, index);
            } else if (file.getName().endsWith(name)) {
                index.append(prefix).append(file.getName()).append('\t').append(file.length()).append('\n');
            }
        }
    }
}
