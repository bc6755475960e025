package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import java.io.File;
import java.util.Comparator;

/**
 * Orders Files by last-modified time, oldest first, for the pruning sort in FileCache.saveFile.
 * The package-visible constructor ignores its byte argument and delegates to the private one;
 * compare never reads the stored cache.
 */
final class FileTimeComparator
    implements Comparator
{

    final FileCache cache;

    private FileTimeComparator(FileCache fileCache)
    {
        cache = fileCache;
    }

    FileTimeComparator(FileCache fileCache, byte unused)
    {
        this(fileCache);
    }

    @Override
    public final int compare(Object first, Object second)
    {
        File firstFile = (File)first;
        File secondFile = (File)second;
        if(firstFile.lastModified() > secondFile.lastModified())
            return 1;
        return firstFile.lastModified() != secondFile.lastModified() ? -1 : 0;
    }
}
