package io.github.alravan.CnbetaReader.cache;

import android.util.Log;

import java.io.File;
import java.util.Date;

public class CacheCleaner {
    private static final String TAG = CacheCleaner.class.getSimpleName();

    /**
     * Delete contents of a directory last modified more than X days ago.
     *
     * @param folder The folder to delete the contents from.
     * @param days   The number of days from which to delete files.
     * @return The number of deleted files.
     */
    public static int deleteFilesOlderThan(File folder, int days) {
        int deletedFiles = 0;

        // A null or non-directory folder deletes nothing and returns 0.
        if (folder == null || !folder.isDirectory()) {
            return deletedFiles;
        }

        try {
            for (File oldFile : folder.listFiles()) {
                if (oldFile.isDirectory()) {
                    // Contents are cleaned first; an old directory is then deleted only if it
                    // ended up empty.
                    deletedFiles += deleteFilesOlderThan(oldFile, days);
                }

                long diff = new Date().getTime() - oldFile.lastModified();

                // delete any file last modified more than the number of days specified
                if (diff > days * (24 * 60 * 60 * 1000L)) {
                    if (oldFile.delete()) {
                        deletedFiles++;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
        }

        return deletedFiles;
    }
}
