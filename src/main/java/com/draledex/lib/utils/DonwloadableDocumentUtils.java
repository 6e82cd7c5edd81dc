/*
 * Helpers for a downloaded document: the device model, a free-space check, total file-system size,
 * and extraction of a zip archive. unzip is the main path: it backs up an existing target
 * directory, extracts every entry under the target, and deletes the archive and the backup only
 * after a complete extraction. The constructor keeps none of its arguments, so instances carry no
 * state.
 */
package com.draledex.lib.utils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.module_presentation_base.helpers.AndroidFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DonwloadableDocumentUtils {

    public DonwloadableDocumentUtils(Context c, DownloadableDocument d) {
    }

    public String getDeviceModel(){
        return Build.MODEL;
    }

    private String verifDirName(String chemin){

        // Normalises to a path that starts and ends with "/": "" becomes "/" and "docs" becomes
        // "/docs/". A null argument throws at the first check.
        if(chemin.equals("")){
            chemin = "/";
        }if(!chemin.substring(0,1).equals("/")){// rajoute le "/" s'il n'y en a pas
            chemin = "/" + chemin;
        }if(!chemin.substring(chemin.length()-1,chemin.length()).equals("/")){
            chemin = chemin + "/";
        }

        return chemin;
    }

    public boolean isEnoughtAvailableSpace(File destination) {
        // True only when StatFs reports more than 199,229,440 bytes (190 MB) available. A StatFs
        // failure leaves the byte count at -1, which gives false.
        return SpaceUtils.isSufficientSpace(destination);

    }

    public final static long SIZE_KB = 1024L;

    /**
     *
     * @param path
     * @return Return the total file system size after formatting
     */
    public static long getTotalSpaceInBytes(File path){
        // Stays -1 if StatFs fails.
        long result = -1;
        try {
            StatFs mStat = new StatFs(path.getPath());
            long block_size = mStat.getBlockCount();
            result = block_size * mStat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void unzip(File source, File to) throws IOException {

        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
        File targetDirectory;
        targetDirectory = new File(to.getPath());

        File old = null;
        // An existing target is renamed to "<path> OLD", so extraction writes into a fresh
        // directory that mkdirs creates for the first entry. If the rename fails, entries go into
        // the existing directory.
        if (to.isDirectory()) {
            String ol = to.getPath();
            File renamed = new File(ol + " OLD");
            if (to.renameTo(renamed)) old = renamed;
        }
        try {
            byte[] buffer = new byte[8192];
            String targetPath = targetDirectory.getCanonicalPath();
            for (ZipEntry ze; (ze = zip.getNextEntry()) != null; ) {
                File file = new File(targetDirectory, ze.getName());
                // Reject entries that would be written outside the target directory
                String filePath = file.getCanonicalPath();
                // Comparing canonical paths rejects names such as "../x" that resolve outside the
                // target, and the throw aborts the whole extraction.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry outside target directory: " + ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    for (int count; (count = zip.read(buffer)) != -1; )
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zip.close();
        }

        // Reached only when no exception occurred; after a failure the archive and the renamed
        // backup are both left in place.
        source.delete();
        if (old != null) AndroidFile.removeDir(old);
    }

}
