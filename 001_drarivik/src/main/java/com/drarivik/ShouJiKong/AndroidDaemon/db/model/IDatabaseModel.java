/*
 * Base for models kept in an SQLite table. load and save store the given table name and only then
 * call the subclass hook loadDbData or saveDbData, so the hooks can rely on mainTableName being
 * set. Subclasses also supply table creation, upgrade and an SQL dispatch hook. The column check
 * reads a table's stored CREATE statement to support upgrades.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public abstract class IDatabaseModel extends IDBModel
{
    public static final String TAG = "IDatabaseModel";
    protected String mainTableName = "";
    /**
     * Changed only through setLoaded by subclasses; the base class never sets it.
     */
    protected boolean isLoaded = false; // 判断是否加载过

    public void ReadDataFromStream(DataInputStream inStream)
        throws IOException
    {
    }

    public void WriteDataToStream(DataOutputStream outStream)
        throws IOException
    {
    }

    @Override
    public void reset()
    {
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    protected void setLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }

    /**
     * Looks up tblName's CREATE text in sqlite_master and sets a key to true when it appears
     * anywhere in that text as a substring; keys not found keep their earlier value, so callers
     * should prefill them with false.
     */
    protected void isColumnExist(SQLiteDatabase db, String tblName, Map<String, Boolean> columnNames)
    {
        // A null or empty map, a null db or a closed db returns at once with the map unchanged.
        if(columnNames == null || columnNames.size() <= 0
            || db == null || !db.isOpen())
        {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("Select sql From sqlite_master Where name = ? and type = 'table'");
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), new String[] { String.valueOf(tblName) });
            // A table that does not exist gives no row, leaving the map unchanged.
            if (c != null && c.getCount() > 0 && c.moveToFirst())
            {
                int index = c.getColumnIndex("sql");
                String sqlStr = c.getString(index);
                if(sqlStr != null && sqlStr.length() > 0)
                {
                    for(String key : columnNames.keySet())
                    {
                        if (sqlStr.indexOf(key) >= 0)
                        {
                            columnNames.put(key, true);
                        }
                    }
                }
            }
        }catch (Exception e) {
            // Errors are logged and not rethrown, so the map may be partly updated.
            Log.error(TAG, ""+e.getMessage());
        }
        finally {
            if (c != null) {c.close(); }
        }

    }

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onCreate(SQLiteDatabase db);

    public void save(String mainTableName)
    {
        // A null or empty name is ignored: saveDbData is not called and the previous table name
        // stays.
        if (mainTableName != null && mainTableName.length() > 0)
        {
            this.mainTableName = mainTableName;
            saveDbData();
        }
    }

    /**
     * @Description: 子类重写该方法的内容, load数据
     * @return
     */
    protected abstract boolean loadDbData();

    /**
     * @Description: 子类重写该方法的内容, save数据
     */
    protected abstract void saveDbData();

    protected abstract Object handleSQL(int operation, Object otherParas, SQLType type);

    public boolean load(String mainTableName)
    {
        // A null or empty name returns false without calling loadDbData or changing mainTableName.
        if (mainTableName != null && mainTableName.length() > 0)
        {
            this.mainTableName = mainTableName;
            return loadDbData();
        }
        else {return false;}
    }
}
