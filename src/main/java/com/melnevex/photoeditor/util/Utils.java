/*
 * Lists the picture files in the app-name folder at the root of external storage.
 */
package com.melnevex.photoeditor.util;

import android.content.Context;
import android.os.Environment;

import com.melnevex.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pictures that EditorActivity.saveBitmap writes, in <external storage>/<app_name>.
 */
public class Utils {
    private final Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /** Their paths, sorted by name; empty when there are none. */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing, is not a directory or can't be read;
        // in that case the list is returned empty.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name)).listFiles();
        if (files != null) {
            // Files sort by path, which within one folder means by name, compared as text. For
            // example, "_10.png" comes before "_2.png".
            Arrays.sort(files);
            for (File file : files) {
                // The extension check ignores case, so .png, .jpg and .jpeg are kept in any case
                // and other files are skipped.
                if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g)")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
