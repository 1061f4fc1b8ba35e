/*
 * Streams a zip archive into the category's local folder and reports whether ringtones.json was
 * one of its files. Each file entry is written under its bare name, and directory entries are
 * skipped. The zip stream, and with it the given input stream, is closed both on success and on
 * failure, and any I/O error propagates to the caller.
 */
package com.helper.zipFileHelper;

import android.content.Context;

import com.helper.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a downloaded category package into the category's local folder.
 */
public class ZipManager
{
    /** Entries are written flat (name only, no folders); true when ringtones.json was written. */
    public static boolean UnzipCategory(Context context, String downloadLinkUri, InputStream inputStream) throws Exception {
        File folder = new File(Utils.ReturnCategoryLocalFolderPath(context, downloadLinkUri));
        boolean ringtonesJsonWritten = false;
        ZipInputStream zis = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the last path segment is kept, so a/x.mp3 and b/x.mp3 both land on
                // folder/x.mp3 and the later entry wins.
                String name = new File(entry.getName()).getName();
                OutputStream out = new FileOutputStream(new File(folder, name));
                try {
                    int n;
                    while ((n = zis.read(buffer)) > 0) out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
                if (name.equals("ringtones.json")) ringtonesJsonWritten = true;
            }
        } finally {
            zis.close();
        }
        return ringtonesJsonWritten;
    }
}
