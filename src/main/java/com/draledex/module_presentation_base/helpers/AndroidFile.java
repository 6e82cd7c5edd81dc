/*
 * Resolves files and directories beneath a fixed root string and offers create, read, delete, size
 * and CRC32 checksum operations on them, plus static helpers that work on File objects directly.
 * Paths are built by getFile and getDir, which normalise the directory name through verifDirName
 * and concatenate it onto sourceDirectory. Recursive deletion walks the tree depth-first, removing
 * children before their parent. Failures are mostly reported through a false, zero or empty-string
 * result, or only a printed stack trace, rather than a thrown exception.
 */
package com.draledex.module_presentation_base.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class AndroidFile {

    public static final String TAG = "AndroidFile";

    // Variable
    private final String sourceDirectory;

    // Constructor
    public AndroidFile(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    // File I/O
    public void addFile(String fileName, String directoryName){
        directoryName = verifDirName(directoryName);
        File file = this.getFile(fileName, directoryName);

        try {
            file.createNewFile();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the file if needed and overwrites its contents with data, because FileOutputStream
     * opens without append. A null array or a missing directory ends in the catch block, leaving
     * at most an empty file.
     */
    public void addFile(String fileName, String directoryName, byte[] data){
        directoryName = verifDirName(directoryName);
        File file = this.getFile(fileName, directoryName);

        try {
            file.createNewFile();
            try (FileOutputStream os = new FileOutputStream(file);
                 DataOutputStream dos = new DataOutputStream(os)) {

                dos.write(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the last path segment, so callers that need nested directories create
     * each prefix in turn.
     */
    private void addDir(String directoryName){
        directoryName = verifDirName(directoryName);
        File newDir = this.getDir(directoryName);

        newDir.mkdir();
    }

    public boolean removeFile(String fileName, String directoryName){
        directoryName = verifDirName(directoryName);
        File file = this.getFile(fileName, directoryName);

        if(!file.exists()){
            return false;
        }

        return file.delete();
    }

    /**
     * Deletes the directory and everything beneath it. removeAllFileInDir already deletes the
     * directory itself unless it is the root, so the final exists check counts that case as
     * success instead of calling delete again.
     */
    public boolean removeDir(String directoryName){
        directoryName = verifDirName(directoryName);
        File dir = this.getDir(directoryName);

        if(!dir.exists() || !dir.isDirectory()){
            return false;
        }

        this.removeAllFileInDir(directoryName);

        return !dir.exists() || dir.delete();
    }

    /**
     * Returns the whole file decoded with the platform default charset, or an empty string if
     * opening or reading fails. The buffer size is taken from available() as the file length.
     */
    public String readFile(String fileName, String directoryName){
        directoryName = verifDirName(directoryName);
        String result = "";

        try {
            File file = this.getFile(fileName, directoryName);
            try (FileInputStream is = new FileInputStream(file);
                 DataInputStream dis = new DataInputStream(is)) {
                byte[] buffer = new byte[is.available()];

                dis.read(buffer, 0, is.available());

                result = new String(buffer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Recursively deletes directoryName and its contents. Each child name is appended to the
     * normalised path and normalised again, so a file child becomes e.g. "/docs/a.txt/". The
     * resulting File still names that file and takes the non-directory branch that deletes it. A
     * directory whose absolute path equals sourceDirectory is emptied but kept.
     */
    private void removeAllFileInDir(String directoryName){
        directoryName = verifDirName(directoryName);
        File dir = this.getDir(directoryName);

        if(dir.isDirectory()){
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    this.removeAllFileInDir(directoryName + child);
                }
            }

            if(!dir.getAbsolutePath().equals(this.sourceDirectory)) {
                dir.delete();
            }
        }else {
            dir.delete();
        }
    }


    // Utils
    private File getFile(String fileName, String directoryName){
        directoryName = verifDirName(directoryName);
        File file = new File(sourceDirectory + directoryName + fileName);

        return file;
    }

    private File getDir(String directoryName){
        directoryName = verifDirName(directoryName);
        File dir = new File(sourceDirectory + directoryName);

        return dir;
    }

    /**
     * Returns the file's length in bytes, or 0 if it does not exist. As a side effect it first
     * creates every directory along directoryName: for "a/b" the loop creates "/a" and then "/a/b"
     * under the root. A name that splits into no parts, such as "/", creates only the root.
     */
    public long getFileSize(String fileName, String directoryName){
        String[] dirList = directoryName.split("/");
        if(dirList == null || dirList.length == 0) {
            this.addDir(directoryName);
        }else{
            String tmpPath = "";
            for (String tmp: dirList) {
                tmpPath += "/" + tmp;
                if(!tmp.equals("")){
                    this.addDir(tmpPath);
                }
            }
        }


        long tmpSize = 0;

        File file = this.getFile(fileName, directoryName);

        if(file.exists()){
            tmpSize = file.length();
        }

        return tmpSize;
    }

    /**
     * Creates each level of directoryName in the same prefix order as getFileSize. It returns
     * whether the final directory exists, which is also true when it was already there.
     */
    public boolean createDir(String directoryName){
        String[] dirList = directoryName.split("/");
        if(dirList == null || dirList.length == 0) {
            this.addDir(directoryName);
        }else{
            String tmpPath = "";
            for (String tmp: dirList) {
                tmpPath += "/" + tmp;
                if(!tmp.equals("")){
                    this.addDir(tmpPath);
                }
            }
        }

        return (new File(sourceDirectory + "/" + directoryName)).exists();
    }

    /**
     * Reads the file through a CRC32-checked stream in 128-byte chunks and returns the 32-bit CRC
     * as a long. A missing or unreadable file yields 0.
     */
    public long getChecksum(String fileName, String directoryName){
        try (InputStream in = new FileInputStream(this.getFile(fileName, directoryName))) {
            CheckedInputStream cis;
            cis = new CheckedInputStream(in, new CRC32());

            byte[] buf = new byte[128];

            // Read the whole stream so the checksum covers every byte
            while (cis.read(buf) >= 0) {
            }

            return cis.getChecksum().getValue();
        }catch (IOException ioe){
            return 0;
        }
    }

    /**
     * Normalises a directory name so it starts and ends with a slash: "" becomes "/", "docs"
     * becomes "/docs/", and "/a/b" becomes "/a/b/". A null name throws NullPointerException.
     */
    private String verifDirName(String directoryName){
        if(directoryName.equals("")){
            directoryName = "/";
        }

        if(!directoryName.substring(0,1).equals("/")){
            directoryName = "/" + directoryName;
        }

        if(!directoryName.substring(directoryName.length()-1,directoryName.length()).equals("/")){
            directoryName += "/";
        }

        return directoryName;
    }


    //Method Static

    public static boolean laucnchDialogMediaNotMounted(Context context) {
        /* Vérification de l'état du stockage externe */
        String state = Environment.getExternalStorageState();
        // Mounted or read-only storage counts as available and returns false with no dialog. Any
        // other state shows a dialog whose single button dismisses it and returns true, so true
        // means storage is unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        } else {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
            alertDialogBuilder.setTitle("Espace de stockage indisponible");
            alertDialogBuilder.setMessage("Monter votre espace de stockage sur pc peux provoquer cette erreur.");

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Fermer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        }

        return true;
    }

    /**
     * The new name is used as a complete path, not resolved against the old file's directory, so
     * callers must pass the full destination path.
     */
    public static boolean rename(File filePath, String newName) {
        File newfile = new File(newName);
        boolean result = filePath.renameTo(newfile);

        return result;
    }

    public static boolean removeFile(File filePath) {
        if(!filePath.exists()){
            return false;
        }

        return filePath.delete();
    }

    /**
     * Static counterpart of removeDir for a File. As in the instance version, success also covers
     * the case where the recursive pass has already deleted the directory.
     */
    public static boolean removeDir(File dirPath) {
        if (!dirPath.exists() || !dirPath.isDirectory()) {
            return false;
        }

        removeAllFileInDir(dirPath);

        return !dirPath.exists() || dirPath.delete();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. Individual deletion failures are ignored.
     */
    private static void removeAllFileInDir(File dirPath) {
        if (dirPath != null) {
            if (dirPath.isDirectory()) {
                String[] children = dirPath.list();
                if (children != null) {
                    for (String fileName : children) {
                        removeAllFileInDir(new File(dirPath, fileName));
                    }
                }
            }

            dirPath.delete();
        }
    }

    /**
     * Copies src into dst in 512 KiB chunks, truncating any existing content of dst. A missing
     * source returns false without logging, while other I/O errors are logged. Both streams are
     * closed in finally, and close errors are ignored.
     */
    public static boolean copierFile(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            dst.createNewFile();
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 512];
            int len;
            while ((len = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, len);
            }
            return true;
        } catch (FileNotFoundException ex) {
            return false;
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
            return false;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ignore) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private static Collection<File> listFileTree(File dir) {
        Set<File> fileTree = new HashSet<File>();
        for (File entry : dir.listFiles()) {
            if (entry.isFile()) {
                fileTree.add(entry);
            } else {
                fileTree.addAll(listFileTree(entry));
            }
        }

        return fileTree;
    }

    /**
     * Sums file lengths recursively. With checkRessourceFolder set, any subdirectory named exactly
     * "ressource" is skipped at every depth. A path that is not a directory gives 0.
     */
    public static long getFolderSize(File dir, boolean checkRessourceFolder) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                }
                else {
                    if (file.getName().equals("ressource") && checkRessourceFolder) {
                        continue;
                    }
                    size += getFolderSize(file, checkRessourceFolder);
                }
            }
        }

        return size;
    }

    public static float getAvailableSpace(Context context) {
        StatFs stat = new StatFs(StorageHelper.getExternalStorageDir(context));
        // Both factors are cast to long before multiplying so the product cannot overflow an int.
        // Dividing by 1048576 converts bytes to whole megabytes, e.g. 4096 × 262144 = 1073741824
        // bytes gives 1024.
        long availableMB = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / 1048576;
        Log.e("", "Available MB : " + availableMB);
        return availableMB;
    }
}
