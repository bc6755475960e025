/*
 * Maps a database model to the file stream that backs it. The model's type and input type choose a
 * path from DbPath, and only app-cache or push-service-ID models whose input type is file-based
 * get a stream; every other model yields null. Reading and writing make the same path choice, so
 * what getOutputStream writes for a model is what getInputStream later opens for it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFactory
{

    /**
     * Returns null unless the model is app-cache or push-service-ID with file input, so callers
     * must check for null before reading.
     */
    public static InputStream getInputStream(IDBModel toBeOperated)
        throws FileNotFoundException
    {

        InputStream stream = null;
        IDBModel.ModelType modelType = toBeOperated.getModelType();
        boolean needOpen = false;
        String fileName = "";
        int resId = -1;

        switch (modelType)
        {
            case Model_AppCache:
                if (toBeOperated.getInputType() == IDBModel.InputType.Input_From_File)
                {
                    // The cast relies on every Model_AppCache model being an AppCacheModel; the
                    // model's url is what selects the cache file path.
                    fileName = DbPath.getDbPath().getAppCacheFilePath(((AppCacheModel) toBeOperated).getUrl());
                    needOpen = true;
                }
                break;

            case Model_PushServiceID:
                if (toBeOperated.getInputType() == IDBModel.InputType.Input_From_File)
                {
                    fileName = DbPath.getDbPath().getPushServiceIDFilePath();
                    needOpen = true;
                }
                break;
            default:
                break;
        }

        // Only the file case is reachable here with a name from the switch; otherwise the stream
        // stays null.
        if (needOpen)
        {
            stream = DbPath.getDbPath().GetFileInputStream(fileName);
        }
        else if (-1 != resId)
        {
            stream = DbPath.getDbPath().GetResInputStream(DaemonApplication.mContext.getResources(), resId);
        }

        return stream;
    }

    /**
     * Creates the write stream on the same path getInputStream would read, returning null for
     * unsupported models or non-file input.
     */
    public static OutputStream getOutputStream(IDBModel toBeOperated)
        throws IOException
    {

        OutputStream stream = null;
        IDBModel.ModelType modelType = toBeOperated.getModelType();
        String fileName = "";
        switch (modelType)
        {
            case Model_AppCache:
            {
                if (toBeOperated.getInputType() == IDBModel.InputType.Input_From_File)
                {
                    fileName = DbPath.getDbPath().getAppCacheFilePath(((AppCacheModel) toBeOperated).getUrl());
                    stream = DbPath.GetFileOutputStream(fileName, false);
                }
            }
                break;

            case Model_PushServiceID:
            {
                if (toBeOperated.getInputType() == IDBModel.InputType.Input_From_File)
                {
                    fileName = DbPath.getDbPath().getPushServiceIDFilePath();
                    stream = DbPath.GetFileOutputStream(fileName, false);
                }
            }
            default:
                break;
        }
        return stream;
    }

}
