package com.draledex.lib.utils;

import android.os.Environment;
import android.os.StatFs;

import com.draledex.module_features_base.utils.MyLogs;

import java.io.File;

/**
 * StatFs-based storage sizes in bytes, with 1024-based KB, MB and GB.
 */
class SpaceUtils {

    private final static long SIZE_KB = 1024L;
    private final static long SIZE_MB = SIZE_KB * SIZE_KB;
    private final static long SIZE_GB = SIZE_MB * SIZE_KB;

    private final static long BASE_LIMIT_SPACE_SECURITY_MB = 10;
    private final static long LIMIT_SPACE_SECURITY_MB = 190;
    private final static long BIG_SPACE_SECURITY_FOR_DOWNLOAD_MB = 190;

    /**
     * 190 × 1,048,576 = 199,229,440 bytes.
     */
    private final static long SIZE_LIMIT_SPACE_SECURITY_BYTES = LIMIT_SPACE_SECURITY_MB * SIZE_MB;
    private final static long SIZE_LIMIT_SPACE_SECURITY_FOR_DOWNLOAD_BYTES = BIG_SPACE_SECURITY_FOR_DOWNLOAD_MB * SIZE_MB;

    /**
     *
     * @param path
     * @return Return the total file system size after formatting
     */
    private static long getTotalSpaceInBytes(File path){
        // -1 signals that StatFs could not read the path.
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

    /**
     * A null flag throws on unboxing at the if below.
     */
    private static long getAvailableSpaceInBytes(File path, Boolean use_limit_space_security) {
        long result = -1;
        try {
            StatFs mStat = new StatFs(path.getPath());
            long availableBlocks = (long) mStat.getAvailableBlocks();
            result = availableBlocks * mStat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }


        //+ Sécurité PER
        long limit = BASE_LIMIT_SPACE_SECURITY_MB * SIZE_MB;
        // With the flag set, the deduction is 10,485,760 + 199,229,440 bytes. For example, 500 MB free
        // (524,288,000) gives 314,572,800.
        if (use_limit_space_security) {
            limit = limit + SIZE_LIMIT_SPACE_SECURITY_BYTES;
        }
        result = (result) - (limit);
        // Clamped at 0, so a StatFs failure (-1 minus the limit) also reads as no space.
        result = result < 0 ? 0 : result;
        //-----
        return result;
    }

    /**
     * True only when more than 199,229,440 bytes are available. A StatFs failure leaves -1 and
     * returns false.
     */
    public static boolean isSufficientSpace(File path){
        long result = -1;
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = (long) stat.getBlockSize();
            long availableBlocks = (long) stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        } catch (Exception e) {
            MyLogs.e(e.toString());
            e.printStackTrace();
        }

        //+ Sécurité PER
        boolean enough = result > SIZE_LIMIT_SPACE_SECURITY_BYTES;

        return enough;
    }

    /**
     * Total minus available, where the available figure already has the base deduction applied.
     * Gives -1 when the total cannot be read.
     */
    public static long getBusySpaceInBytes(File path){
        long result         =  -1;
        long totalSpace     = getTotalSpaceInBytes(path);
        long availableSpace = getAvailableSpaceInBytes(path);

        if (!(totalSpace == -1 || availableSpace == -1)){
            result =  totalSpace - availableSpace;
        }

        return result;
    }

    /**
     *
     * @param path
     * @return Return the total file system size after formatting in KB
     */
    public static long getTotalSpaceInKB(File path){
        // Integer division truncates, and -1 / 1024 gives 0, so a failure reads as 0 in KB, MB and
        // GB.
        return getTotalSpaceInBytes(path) / SIZE_KB;
    }
    /**
     *
     * @param path
     * @return Return the total file system size after formatting in MB
     */
    public static long getTotalSpaceInMB(File path){
        return getTotalSpaceInBytes(path) / SIZE_MB;
    }
    /**
     *
     * @param path
     * @return Return the total file system size after formatting in GB
     */
    public static long getTotalSpaceInGB(File path){
        return getTotalSpaceInBytes(path) / SIZE_GB;
    }

    /**
     *
     * @param path
     * @return Return the avaible space on the file system in KB.
     */
    public static long getAvailableSpaceInKB(File path){
        return getAvailableSpaceInBytes(path) / SIZE_KB;
    }
    /**
     *
     * @param path
     * @return Return the avaible space on the file system in MB.
     */
    public static long getAvailableSpaceInMB(File path){
        return getAvailableSpaceInBytes(path) / SIZE_MB;
    }
    /**
     *
     * @param path
     * @return Return the avaible space on the file system in GB.
     */
    public static long getAvailableSpaceInGB(File path){
        return getAvailableSpaceInBytes(path) / SIZE_GB;
    }


    /**
     * Applies only the base deduction, never the 190 MB margin.
     */
    private static long getAvailableSpaceInBytes(File path) {
        return getAvailableSpaceInBytes(path, false);
    }

    /**
     *
     * @param path
     * @return Return the avaible space on the file system in KB.
     */
    public static long getAvailableSpaceInKB(File path, Boolean use_limit_space_security){
        return getAvailableSpaceInBytes(path, use_limit_space_security) / SIZE_KB;
    }
    /**
     *
     * @param path
     * @return Return the avaible space on the file system in MB.
     */
    public static long getAvailableSpaceInMB(File path, Boolean use_limit_space_security){
        return getAvailableSpaceInBytes(path,use_limit_space_security) / SIZE_MB;
    }
    /**
     *
     * @param path
     * @return Return the avaible space on the file system in GB.
     */
    public static long getAvailableSpaceInGB(File path, Boolean use_limit_space_security){
        return getAvailableSpaceInBytes(path, use_limit_space_security) / SIZE_GB;
    }


    /**
     *
     * @param path
     * @return Return the busy space on the file system in KB.
     */
    private static long getBusySpaceInKB(File path){
        return getBusySpaceInBytes(path) / SIZE_KB;
    }
    /**
     *
     * @param path
     * @return Return the busy space on the file system in MB.
     */
    public static long getBusySpaceInMB(File path){
        return getBusySpaceInBytes(path) / SIZE_MB;
    }
    /**
     *
     * @param path
     * @return Return the busy space on the file system in GB.
     */
    public static long getBusySpaceInGB(File path){
        return getBusySpaceInBytes(path) / SIZE_GB;
    }

    /**
     * Measures storage under the data directory, not RAM. blockSize is a long, so the product is
     * computed in long arithmetic.
     */
    public static long getFreeMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    public static long getTotalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

}
