/*
 * Keeps one SQLite database per account and brings its five tables up to the expected column set
 * each time that database is opened. openDatabase closes any earlier handle and opens or creates
 * the file named from the prefix and user ID. initTables then checks the tables in a fixed order:
 * each init method uses isTableExist to choose between running the full CREATE statement and
 * comparing getColumnNames against the expected columns, adding each missing one with ALTER TABLE.
 * Afterwards checkVersion compares the stored version with DATABASE_VERSION, and updateDatabase
 * runs only when the stored one is lower. The db field is the shared state; the public methods
 * synchronize on the instance so it is never read while being replaced.
 */
package com.huawei.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.common.LogSDK;
import com.huawei.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库维护类，每个账号对应一个数据库，打开数据库时校验表结构并进行升级操作
 */
public class DbVindicate
{
    /**
     * Prepended to the user ID to form each account's database file name, so account "1001" opens
     * a file named "_$1001" in the app's database directory.
     */
    private static final String DB_PREFIX = "_$";
    
    /**
     * 数据库工具类
     */
    private SQLiteDatabase db = null;
    
    /**
     * 全局专网表的表名
     */
    private static final String ENTERPRISEADDRBOOK = "enterpriseaddrbook";
    /**
     * 个人联系人表的表名
     */
    private static final String PERSONALCONTACT = "personalcontact";
    /**
     * 个人好友与群组之间的关系表的表名
     */
    private static final String PERSONALRELATION = "personalrelation";
    /**
     * 个人群组表的表名
     */
    private static final String PERSONALTEAM = "personalteam";
    /**
     * 通话记录表的表名
     */
    private static final String CALLRECORD = "callrecord";
    
    /**
     * Target schema version, compared with the file's stored version by checkVersion and written
     * back by updateDatabase. With this at 0, a newly created file reporting 0 gives 0 < 0, which
     * is false, so no upgrade runs.
     */
    private static final int DATABASE_VERSION = 0;
    
    /**
     * 创建全局专网表
     */
    private static final String SQL_CREATE_ENTERPRISEADDRBOOK_TABLE = "create table enterpriseaddrbook ( contactid varchar(32) primary key not null, "
        + " name varchar(32), "
        + " number1 varchar(32), "
        + " number2 varchar(32), "
        + " number3 varchar(32), "
        + " address varchar(120), "
        + " email varchar(64)"
        + ")";

    /**
     * 创建个人联系人表
     */
    private static final String SQL_CREATE_PERSONALCONTACT_TABLE = "create table personalcontact ( contactid varchar(32) primary key not null, "
        + " name varchar(32), "
        + " number1 varchar(32), "
        + " number2 varchar(32), "
        + " number3 varchar(32), "
        + " address varchar(120), "
        + " email varchar(64), "
        + "department varchar(32), "
        + " mobilePhone varchar(32), "
        + " officePhone varchar(32), "
        + " definition varchar(32), "
        + " callType int"
        + ")";
    
    /**
     * 创建个人好友与群组之间的关系表
     */
    private static final String SQL_CREATE_PERSONALRELATION_TABLE = "create table personalrelation ( teamid varchar(32), "
        + " contactid varchar(32), "
        + " primary key(teamid, contactid)"
        + ") ";
    
    /**
     * 创建个人群组表
     */
    private static final String SQL_CREATE_PERSONALTEAM_TABLE = "create table personalteam ( teamid varchar(32) primary key, "
        + " teamname varchar(32), "
        + "teamindex int"
        + ")";
    
    /**
     * 创建通话记录表
     */
    private static final String SQL_CREATE_CALLRECORD_TABLE = "create table callrecord( id INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "callnumber VARCHAR(32), "
    	+ "calltype BYTE(1), "
    	+ "starttime LONG , "
    	+ "endtime LONG,"
    	+ "callouttype BYTE(1),"
    	+ "contactId VARCHAR(32),"
    	+ "calltime LONG"
    	+ ")";

    /**
     * 打开账号对应的数据库
     * 
     * @param context
     * @param userID
     *            用于打开或者创建相应的数据库文件
     * @return 账号为空返回false，其他返回true
     */
    public synchronized boolean openDatabase(Context context, String userID)
    {
        // Only null is rejected, and it is rejected before closeDb, so the caller gets false while
        // any previously opened account database stays open and reachable through getDb.
        if (null == userID)
        {
            LogSDK.e("account is null");
            return false;
        }
        
        // Releases the previous account's handle before the field is reassigned, so switching
        // accounts through this object never leaves two files open.
        closeDb();
        
        LogSDK.i("db");
        
        // MODE_PRIVATE limits the file to this app. openOrCreateDatabase creates the file when it
        // is absent and throws SQLiteException when it cannot be opened, which reaches the caller
        // uncaught.
        db = context.openOrCreateDatabase(DB_PREFIX + userID, Context.MODE_PRIVATE, null);
        
        // The boolean from initTables is not read here, so a failed table step is visible only in
        // the log and openDatabase still returns true.
        initTables();
        
        // Runs after initTables has returned, and only when the stored version is below
        // DATABASE_VERSION.
        if (checkVersion())
            updateDatabase();
        
        return true;
    }

    /**
     * 判断数据库的版本，如果版本号过低则需要进行数据库升级
     * 
     * @return boolean 版本号低于当前版本，返回true，其他返回false
     */
    private boolean checkVersion()
    {
        // getVersion reads SQLite's user_version value, which is 0 for a newly created file.
        return db.getVersion() < DATABASE_VERSION;
    }
    
    /**
     * 初始化数据库表
     * 
     * @return 所有表初始化成功返回true，其他返回false
     */
    private boolean initTables()
    {
        /**
         * 创建个人联系人表；
         */
        if (!initPersonalContactTb())
        {
            // Each step returns at the first failure, so a failed personalcontact step leaves the
            // other four tables unchecked for this open.
            LogSDK.i("initPersonalContactTb");
            return false;
        }
        
        /**
         * 创建企业专网表；
         */
        if (!initEnterpriseAddrbookTb())
        {
            LogSDK.i("initEnterpriseAddrbookTb");
            return false;
        }
        
        /**
         * 创建联系人与群组的关系表；
         */
        if (!initPersonalRelationTb())
        {
            LogSDK.i("initPersonalRelationTb");
            return false;
        }
        
        /**
         * 创建群组表；
         */
        if (!initPersonalTeamTb())
        {
            LogSDK.i("initPersonalTeamTb");
            return false;
        }

        /**
         * 创建通话记录表
         */
        if (!initCallRecordTb())
        {
            LogSDK.i("initCallRecordTb");
            return false;
        }

        // Reached only when all five init methods returned true.
        return true;
    }
    
    /**
     * 获取到数据库的工具类
     */
    public synchronized SQLiteDatabase getDb()
    {
        // Returns null before the first successful open and after closeDb. Callers share this
        // handle rather than own it, so closing it anywhere but closeDb would leave the field
        // pointing at a closed database.
        return db;
    }
    
    /**
     * Shares the instance lock with openDatabase and getDb, so no caller reads the field while it
     * is being closed or replaced.
     */
    public synchronized void closeDb()
    {
        if (db != null)
        {
            LogSDK.i("db:");
            
            try
            {
                db.close();
            }
            catch (SQLiteException e)
            {
            	LogSDK.e("DbVindicate error.");
            }
            finally
            {
                // Clearing the field in finally means even a close that throws leaves db null, so
                // getDb reports no database and the next openDatabase opens a new handle.
                db = null;
            }
            
        }
    }
    
    /**
     * Issues one ALTER TABLE for each expected personalcontact column the list lacks; existing
     * columns and their data are untouched. execSQL exceptions are not caught here but in
     * initPersonalContactTb, which stops at the first failing column.
     */
    private void initPersonalContactColumns(List<String> columns)
    {
        // A null or empty list, as getColumnNames yields on bad arguments or a failed query, makes
        // this return without altering anything, rather than treating every column as missing.
        if (null == columns || columns.isEmpty())
        {
            LogSDK.e("columns is null");
            return;
        }
        
        // List.contains is case-sensitive, so each name must match the spelling the cursor
        // reports, such as mobilePhone or callType. SQLite's ALTER TABLE ADD cannot add a primary
        // key, so a contactid added here is a plain column.
        if (!columns.contains("contactid"))
        {
            db.execSQL("alter table personalcontact add contactid varchar(32)");
        }
        
        if (!columns.contains("name"))
        {
            db.execSQL("alter table personalcontact add name varchar(32)");
        }
        
        if (!columns.contains("number1"))
        {
            db.execSQL("alter table personalcontact add number1 varchar(32)");
        }
        
        if (!columns.contains("number2"))
        {
            db.execSQL("alter table personalcontact add number2 varchar(32)");
        }
        
        if (!columns.contains("number3"))
        {
            db.execSQL("alter table personalcontact add number3 varchar(32)");
        }
        
        if (!columns.contains("address"))
        {
            db.execSQL("alter table personalcontact add address varchar(120)");
        }
        
        if (!columns.contains("email"))
        {
            db.execSQL("alter table personalcontact add email varchar(64)");
        }
        
        if (!columns.contains("department"))
        {
            db.execSQL("alter table personalcontact add department varchar(32)");
        }
        
        if (!columns.contains("mobilePhone"))
        {
            db.execSQL("alter table personalcontact add mobilePhone varchar(32)");
        }
        
        if (!columns.contains("officePhone"))
        {
            db.execSQL("alter table personalcontact add officePhone varchar(32)");
        }
        
        if (!columns.contains("definition"))
        {
            db.execSQL("alter table personalcontact add definition varchar(32)");
        }
        
        if (!columns.contains("callType"))
        {
            db.execSQL("alter table personalcontact add callType int");
        }
    }
    
    private boolean initPersonalContactTb()
    {
        // isTableExist reports false after an internal exception, so in that case the CREATE runs
        // against an existing table, throws, and this method returns false.
        if (!isTableExist(db, PERSONALCONTACT))
        {
            LogSDK.i("isTableExist");
            try
            {
                db.execSQL(SQL_CREATE_PERSONALCONTACT_TABLE);
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }      
        }
        else
        {
            List<String> columns = getColumnNames(db, PERSONALCONTACT);
            try
            {
                initPersonalContactColumns(columns);
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
            finally
            {
                // getColumnNames can return null, hence this check before emptying the list.
                if (null != columns)
                {
                    columns.clear();
                }
            }
        }
        return true;
    }
    
    /**
     * Follows the same create-or-extend pattern as personalcontact for the seven enterprise
     * columns, with the checks written inline.
     */
    private boolean initEnterpriseAddrbookTb()
    {
        if (!isTableExist(db, ENTERPRISEADDRBOOK))
        {
            LogSDK.i("isTableExist");
            try
            {
                db.execSQL(SQL_CREATE_ENTERPRISEADDRBOOK_TABLE);
            }
            catch (Exception e)
            {
                LogSDK.e("DbVindicate error.");
                return false;
            }
        }
        else
        {
            List<String> columns = getColumnNames(db, ENTERPRISEADDRBOOK);
            try
            {
                // Unlike initPersonalContactColumns, there is no empty-list guard. A null list
                // throws NullPointerException, caught below as a failure. An empty list sends
                // every column to ALTER TABLE, where the first column already present throws.
                if (!columns.contains("contactid"))
                {
                    db.execSQL("alter table enterpriseaddrbook add contactid varchar(32)");
                }
                
                if (!columns.contains("name"))
                {
                    db.execSQL("alter table enterpriseaddrbook add name varchar(32)");
                }
                
                if (!columns.contains("number1"))
                {
                    db.execSQL("alter table enterpriseaddrbook add number1 varchar(32)");
                }
                
                if (!columns.contains("number2"))
                {
                    db.execSQL("alter table enterpriseaddrbook add number2 varchar(32)");
                }
                
                if (!columns.contains("number3"))
                {
                    db.execSQL("alter table enterpriseaddrbook add number3 varchar(32)");
                }
                
                if (!columns.contains("address"))
                {
                    db.execSQL("alter table enterpriseaddrbook add address varchar(120)");
                }
                
                if (!columns.contains("email"))
                {
                    db.execSQL("alter table enterpriseaddrbook add email varchar(64)");
                }
            }
            catch (Exception e)
            {
                LogSDK.e("DbVindicate error.");
                return false;
            }
            finally
            {
                if (null != columns)
                {
                    columns.clear();
                }
            }
        }
        return true;
    }
    
    /**
     * The composite key (teamid, contactid) exists only when the table is created here; columns
     * added later by ALTER TABLE carry no key.
     */
    private boolean initPersonalRelationTb()
    {
        if (!isTableExist(db, PERSONALRELATION))
        {
            LogSDK.i("isTableExist");
            try
            {
                db.execSQL(SQL_CREATE_PERSONALRELATION_TABLE);
            }
            catch (Exception e)
            {
                LogSDK.i("DbVindicate error.");
                return false;
            }
        }
        else
        {
            List<String> columns = getColumnNames(db, PERSONALRELATION);
            try
            {
                if (!columns.contains("teamid"))
                {
                    db.execSQL("alter table personalrelation add teamid varchar(32)");
                }
                
                if (!columns.contains("contactid"))
                {
                    db.execSQL("alter table personalrelation add contactid varchar(32)");
                }
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
            finally
            {
                if (null != columns)
                {
                    columns.clear();
                }
            }
        }
        return true;
    }
    
    /**
     * Checks teamid, teamname and teamindex in that order. No transaction wraps these statements,
     * so an ALTER that throws ends the checks, leaves the earlier additions in place and makes the
     * method return false.
     */
    private boolean initPersonalTeamTb()
    {
        if (!isTableExist(db, PERSONALTEAM))
        {
            LogSDK.i("isTableExist");
            try
            {
                db.execSQL(SQL_CREATE_PERSONALTEAM_TABLE);
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
        }
        else
        {
            List<String> columns = getColumnNames(db, PERSONALTEAM);
            try
            {
                if (!columns.contains("teamid"))
                {
                    db.execSQL("alter table personalteam add teamid varchar(32)");
                }
                
                if (!columns.contains("teamname"))
                {
                    db.execSQL("alter table personalteam add teamname varchar(32)");
                }
                
                if (!columns.contains("teamindex"))
                {
                    db.execSQL("alter table personalteam add teamindex int");
                }
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
            finally
            {
                if (null != columns)
                {
                    columns.clear();
                }
            }
        }
        return true;
    }
    
    /**
     * In the CREATE statement, id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns each new
     * row an id that is never reused.
     */
    private boolean initCallRecordTb()
    {
        if (!isTableExist(db, CALLRECORD))
        {
            LogSDK.i("isTableExist");
            try
            {
                db.execSQL(SQL_CREATE_CALLRECORD_TABLE);
            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
        }
        else
        {
            List<String> columns = getColumnNames(db, CALLRECORD);
            try
            {
            	if (!columns.contains("id"))
                {
                    // SQLite's ALTER TABLE ADD cannot add a PRIMARY KEY or AUTOINCREMENT column,
                    // so an id added here is a plain integer that SQLite leaves NULL on insert.
                    db.execSQL("alter table callrecord add id integer");
                }
                if (!columns.contains("callnumber"))
                {
                    db.execSQL("alter table callrecord add callnumber varchar(32)");
                }
                
                if (!columns.contains("calltype"))
                {
                    db.execSQL("alter table callrecord add calltype BYTE(1)");
                }
                
                if (!columns.contains("starttime"))
                {
                    // SQLite accepts any declared type name. Timestamp, LONG and BYTE(1) contain
                    // none of its affinity keywords, so each gets NUMERIC affinity.
                    db.execSQL("alter table callrecord add starttime timestamp");
                }
                if (!columns.contains("endtime"))
                {
                    db.execSQL("alter table callrecord add endtime timestamp ");
                }
                if (!columns.contains("callouttype"))
                {
                    db.execSQL("alter table callrecord add callouttype BYTE(1)");
                }
                // This table spells contactId with a capital I, so the case-sensitive lookup uses
                // that spelling.
                if (!columns.contains("contactId"))
                {
                    db.execSQL("alter table callrecord add contactId varchar(32)");
                }
                if (!columns.contains("calltime"))
                {
                    db.execSQL("alter table callrecord add calltime LONG");
                }

            }
            catch (Exception e)
            {
            	LogSDK.e("DbVindicate error.");
                return false;
            }
            finally
            {
                if (null != columns)
                {
                    columns.clear();
                }
            }
        }
        return true;
    }
    
    /**
     * 获取指定数据库中，指定表的所有列名
     * 
     * @param mDb
     * @param tableName
     * @return 列名列表，数据库或表名为空时返回null
     */
    private List<String> getColumnNames(
        final SQLiteDatabase mDb, final String tableName)
    {
        if (null == mDb || StringUtil.isStringEmpty(tableName))
        {
            LogSDK.e("fail, database is null or table is null");
            
            return null;
        }
        
        List<String> columnNames = new ArrayList<>(0);
        
        Cursor cursor = null;
        
        try
        {
            // "limit 0,1" means offset 0 and at most one row. Column names come from the prepared
            // statement, not from the rows, so an empty table still yields all of its columns. The
            // name is concatenated into the SQL, and only the fixed table names above are passed.
            cursor =
                mDb.rawQuery("select * from " + tableName + " limit 0,1",
                    null);
            
            // A null cursor yields an empty list, not null.
            if (null == cursor)
            {
                return columnNames;
            }
            
            Integer columnCount = cursor.getColumnCount();
            
            for (int i = 0; i < columnCount.intValue(); i++)
            {
                String columnName = cursor.getColumnName(i);
                
                columnNames.add(columnName);
            }
        }
        catch (Exception ex)
        {
        	// After an exception the list keeps whatever was added before it, often nothing, and
        	// is still returned, so callers cannot tell a failed query from a table that yielded
        	// no columns.
        	LogSDK.e("DbVindicate error.");
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        
        return columnNames;
    }

    /**
     * 验证表是否存在
     * 
     * @param mDb
     * @param tableName
     * @return 表存在返回true，其他返回false
     */
    private boolean isTableExist(
        final SQLiteDatabase mDb, final String tableName)
    {
        if (null == mDb || StringUtil.isStringEmpty(tableName))
        {
            LogSDK.e("fail, database is null or table is null");
            
            return false;
        }
        
        Cursor cursor = null;
        
        try
        {
            // The table name is bound as a parameter, and type = 'table' excludes indexes, views
            // and triggers of the same name.
            cursor =
                mDb.rawQuery("select count(*) from sqlite_master where type = ? and name = ?",
                    new String[] {"table", tableName});
            
            if (null != cursor && cursor.moveToFirst())
            {
                // count(*) always yields exactly one row, so moveToFirst fails only on an unusable
                // cursor. Any count above zero means the table exists.
                return cursor.getInt(0) > 0 ? true : false;
            }
        }
        catch (Exception ex)
        {
        	LogSDK.e("DbVindicate error.");
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        
        // Reached on invalid arguments, on a query exception, or on a null or empty cursor; each
        // of these reads as the table being absent.
        return false;
    }

    /**
     * 数据库升级。用于版本升级时需要修改数据库表的情况
     */
    private void updateDatabase()
    {
        db.beginTransaction();
        
        try
        {
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
        	
        }
        finally
        {
            // endTransaction commits because setTransactionSuccessful ran first; without that
            // call, everything inside the transaction would be rolled back.
            db.endTransaction();
        }
        
        // VACUUM rebuilds the file to reclaim free pages. It must come after endTransaction
        // because SQLite refuses VACUUM inside an open transaction.
        db.execSQL("VACUUM");
        
        /**
         * 更改数据库版本
         */
        db.setVersion(DATABASE_VERSION);
    }
}
