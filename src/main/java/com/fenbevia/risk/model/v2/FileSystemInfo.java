/*
 * Block counts and block sizes for the root and sdcard directories, stored as ints. Sizes come
 * from multiplying: 1000 available blocks of 4096 bytes give 4096000 bytes. Do that product in
 * long, because 1000000 × 4096 already exceeds the int range.
 */
package com.fenbevia.risk.model.v2;

public class FileSystemInfo {

    /**
     * 根目录总共的block数量
     */
    public int rootBlockCount;
    /**
     * 根目录剩余block数量
     */

    public int rootAvailCount;
    /**
     * 根目录block大小
     */

    public int rootBlockSize;
    /**
     * sdcard目录总共的block数量
     */

    public int sdcardBlockCount;
    /**
     * sdcard目录剩余block数量
     */

    public int sdcardAvailCount;
    /**
     * sdcard目录block大小
     */

    public int sdcardBlockSize;
}
