/*
 * Stores ListAppBean records as one JSON array in a UTF-8 text file. Each writeJson call reads the
 * whole file through read and parses it into a JSONArray, starting a new array when the file is
 * missing or empty. It then appends one object per bean, built by getJSONObject, and rewrites the
 * whole file through write. getFilepath builds a location under external storage when it is
 * mounted, otherwise under the app's internal files directory. Parse and I/O errors are only
 * logged through Log.printStackTrace, so callers get no failure signal.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.util;

import android.os.Environment;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
    private static final String TAG = "JsonUtil";
    
    /**
     * Relative file name that getFilepath appends to the storage root; writeJson, write and read
     * do not use it, because their own path parameter shadows it.
     */
    private static final String path = "/MallShoujiKong/Forjson.json";
    
    public static String getFilepath()
    {
        String logFileDir;
        
        // External storage is chosen only when its state is exactly MEDIA_MOUNTED; a read-only or
        // removed card falls back to internal storage, which dereferences
        // DaemonApplication.mContext and so needs it to be set.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            logFileDir = Environment.getExternalStorageDirectory() + path;
        }
        else
        {
            logFileDir = DaemonApplication.mContext.getFilesDir().getAbsolutePath() + path;
        }
        return logFileDir;
    }
    
    public static void writeJson( ListAppBean bean, String path )
    {
        if ( path == null || path.length() == 0 )
        {
            return;
        }
        // The existing content is loaded so the new entry is appended to earlier ones instead of
        // replacing them; a missing file makes read return null and a fresh array is started.
        String json = read( path );
        JSONArray jsonArray = null;
        
        try
        {
            if ( json == null || json.length() == 0 )
            {
                jsonArray = new JSONArray();
                
            }
            else
            {
                // If the file holds text that is not a JSON array, this constructor throws
                // JSONException, the exception is logged and the file is left unchanged.
                jsonArray = new JSONArray( json );
            }
            
            JSONObject jb = getJSONObject( bean );
            
            // A bean that is null or fails to serialize ends the call before anything is written,
            // so the file keeps its previous content.
            if ( jb == null )
            {
                return;
            }
            
            jsonArray.put( jb );
            
            // The whole array is written back each time, so the file size and the cost of each
            // call grow with every record appended.
            write( jsonArray.toString(), path );
            
        }
        catch ( JSONException e )
        {
            Log.printStackTrace( TAG, e );
        }
    }
    
    public static void writeJson( List< ListAppBean > list, String path )
    {
        // An empty path is not rejected here as it is in the single-bean overload, but read
        // returns null for it and write ignores it, so nothing is written.
        if ( list == null || list.size() == 0 || path == null )
        {
            return;
        }
        String json = read( path );
        
        JSONArray jsonArray = null;
        
        try
        {
            if ( json == null || json.length() == 0 )
            {
                jsonArray = new JSONArray();
                
            }
            else
            {
                jsonArray = new JSONArray( json );
            }
            
            for ( ListAppBean bean : list )
            {
                JSONObject jb = getJSONObject( bean );
                
                // Beans that are null or fail to serialize are skipped one by one; the remaining
                // beans are still appended and written in a single pass.
                if ( jb == null )
                {
                    continue;
                }
                
                jsonArray.put( jb );
            }
            
            write( jsonArray.toString(), path );
            
        }
        catch ( JSONException e )
        {
            Log.printStackTrace( TAG, e );
        }
    }
    
    public static JSONObject getJSONObject( final ListAppBean bean )
    {
        JSONObject jsonObject = null;
        
        if ( bean == null )
        {
            return jsonObject;
        }
        
        jsonObject = new JSONObject();
        
        try
        {
			jsonObject.put("action", bean.getAction());
			jsonObject.put("catalog", bean.getCatalog());
			jsonObject.put("curSize", bean.getCurSize());
			jsonObject.put("id", bean.getId());
			jsonObject.put("newversioncode", bean.getNewversioncode());
			jsonObject.put("size", bean.getSize());
			jsonObject.put("sizeInt", bean.getSizeInt());
			jsonObject.put("tempprogressdata", bean.getTempprogressdata());
			jsonObject.put("totalNum", bean.getTotalNum());
			jsonObject.put("versioncode", bean.getVersioncode());
			jsonObject.put("virusKind", bean.getVirusKind());
			jsonObject.put("adActionTypes", bean.getAdActionTypes());
			jsonObject.put("adPopupTypes", bean.getAdPopupTypes());
			jsonObject.put("downloadRank", bean.getDownloadRankInt());
			jsonObject.put("downloadUrl", bean.getDownloadUrl());
			jsonObject.put("lastUpdateTime", bean.getLastUpdateTime());
			jsonObject.put("logobyte", bean.getLogoBytes());
			jsonObject.put("logoUrl", bean.getLogoUrl());
			jsonObject.put("marketname", bean.getMarketname());
			// Topic is always stored as the four-character string "null", not as JSON null, so
			// readers see a non-null string value.
			jsonObject.put("Topic", "null");
			jsonObject.put("union", bean.getUnion());
			jsonObject.put("name", bean.getName());
			jsonObject.put("newversion", bean.getNewversion());
			jsonObject.put("officialSigSha1", bean.getOfficialSigSha1());
			jsonObject.put("pkname", bean.getPkname());
			jsonObject.put("signatureSha1", bean.getSignatureSha1());
			jsonObject.put("version", bean.getVersion());
        }
        catch ( JSONException e )
        {
            Log.printStackTrace( TAG, e );
            // On any put failure the partly filled object is discarded and null is returned, which
            // both writeJson overloads treat as a bean to skip.
            jsonObject = null;
        }
        return jsonObject;
    }
    
    public static void write( String content, String path )
    {
        // Empty content is never written, so this method cannot truncate a file to zero length.
        if ( content == null || content.length() == 0 || path == null || path.length() == 0 )
        {
            return;
        }
        BufferedWriter buff = null;
        try
        {
            File file = new File( path );
            // FileOutputStream below opens in overwrite mode, so earlier content is replaced
            // rather than appended; createNewFile does not create missing parent directories, and
            // that case ends as a logged IOException.
            if ( !file.exists() )
            {
                file.createNewFile();
            }
            buff = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file ),
                    "utf-8" ) );
            buff.write( content );
        }
        catch ( IOException e )
        {
            Log.printStackTrace( TAG, e );
            
        }
        finally
        {
            try
            {
                if ( buff != null )
                    buff.close();
            }
            catch ( IOException e )
            {
                Log.printStackTrace( TAG, e );
            }
        }
    }
    
    public static String read( String path )
    {
        String res = null;
        if ( path == null || path.length() == 0 )
        {
            return res;
        }
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream( path );
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8;
            // an existing empty file yields an empty string, which writeJson treats like a missing
            // file.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read( buffer );
            res = EncodingUtils.getString( buffer, "utf-8" );
        }
        catch ( UnsupportedEncodingException e )
        {
            Log.printStackTrace( TAG, e );
        }
        catch ( FileNotFoundException e )
        {
            Log.printStackTrace( TAG, e );
        }
        catch ( IOException e )
        {
            Log.printStackTrace( TAG, e );
        }
        finally
        {
            if ( fin != null )
            {
                try
                {
                    fin.close();
                }
                catch ( IOException e )
                {
                    Log.printStackTrace( TAG, e );
                }
            }
        }
        // Null here means the path was empty or the file could not be opened or read; those errors
        // are only logged.
        return res;
    }
    
}
