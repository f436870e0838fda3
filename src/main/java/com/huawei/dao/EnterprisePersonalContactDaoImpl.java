/*
 * Stores contact records in the SQLite table enterpriseaddrbook. Every text field except the
 * contact id goes through DbEncryption on the way in and back out. Writes build their values in
 * getContactValues from the non-null fields of a PersonalContact. Reads walk a cursor by fixed
 * column positions and rebuild PersonalContact objects, adding two pinyin forms of the name and
 * marking each one as an enterprise contact. The class keeps no state beyond constants: each
 * method takes the open database from the caller, several splice a caller-built SQL fragment into
 * their statements, and database exceptions are caught, logged and reported through the return
 * value.
 */
package com.huawei.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.utils.HanYuPinYin;

import java.util.ArrayList;
import java.util.List;

public class EnterprisePersonalContactDaoImpl
{
    /**
     * Zero-based column positions used by queryRecord. They follow the column order listed in
     * addRecordsAndRelation, so select * must return contactid, name, number1, number2, number3,
     * address, email in that order.
     */
    private static final byte CLM_ID = 0;
    
    private static final byte CLM_NAME = 1;
    
    private static final byte CLM_NUMBER1 = 2;
    
    private static final byte CLM_NUMBER2 = 3;
    
    private static final byte CLM_NUMBER3 = 4;
    
    private static final byte CLM_ADDRESS = 5;
    
    private static final byte CLM_EMAIL = 6;
    
    /**
     * Skips every null field, so an update leaves those columns as they are. For example, a
     * contact with only an id and a name set gives two entries: contactid in clear text and the
     * encrypted name. Returns null only for a null contact, which both public callers reject
     * before calling.
     */
    private ContentValues getContactValues(PersonalContact contact)
    {
        if(null == contact)
        {
            LogSDK.e("fail, contact is null");
            return null;
        }
        ContentValues dbValues = new ContentValues();
        
        if(null != contact.getContactId())
        {
            dbValues.put("contactid", contact.getContactId());
        }
        if(null != contact.getName())
        {
            dbValues.put("name", DbEncryption.encrypt(contact.getName()));
        }
        if(null != contact.getNumberOne())
        {
            dbValues.put("number1", DbEncryption.encrypt(contact.getNumberOne()));
        }
        // The number2 column stores the contact uid
        if(null != contact.getNumberTwo())
        {
            dbValues.put("number2", DbEncryption.encrypt(contact.getPersonalContactUid()));
        }
        if(null != contact.getNumberThree())
        {
            dbValues.put("number3", DbEncryption.encrypt(contact.getNumberThree()));
        }
        if(null != contact.getEmail())
        {
            dbValues.put("email", DbEncryption.encrypt(contact.getEmail()));
        }
        if(null != contact.getAddress())
        {
            dbValues.put("address", DbEncryption.encrypt(contact.getAddress()));
        }
        
        return dbValues;
    }
    
    /**
     * SQLiteDatabase.insert returns -1 when the row is not written, so res is true only when a row
     * id comes back.
     */
    public boolean addRecord(PersonalContact contact, SQLiteDatabase db)
    {
        boolean res = false;
        if (null == contact || null == db)
        {
            LogSDK.e("contact:" + contact + "db:" + db);
            return res;
        }
        ContentValues dbValues = getContactValues(contact);
        try
        {
            res = db.insert("enterpriseaddrbook", null, dbValues) != -1;
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        // This is reached whether insert succeeded, failed or threw, since the catch does not
        // return.
        dbValues.clear();
        return res;
    }
    
    /**
     * The condition is not a WHERE clause but the tail of an INSERT ... SELECT. It must begin with
     * seven select expressions in the column order shown, followed by its own from and filter, for
     * example "a, b, c, d, e, f, g from t where ...". Returns true whenever execSQL does not
     * throw, even if no rows were copied.
     */
    public boolean addRecordsAndRelation(String condition, SQLiteDatabase db)
    {       
        
        if (null == condition || null == db)
        {
            LogSDK.e("condition" + condition + "database" +db);
            return false;
        }
        try
        {
            db.execSQL("insert into enterpriseaddrbook (contactid, name, number1, number2, number3,address, email ) select "
                + condition);
            return true;
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
            return false;
        }
    }
    
    /**
     * The condition is placed after WHERE as raw SQL, so any literal values in it must already be
     * quoted. True means the statement ran, not that a row was removed.
     */
    public boolean delRecord(String condition, SQLiteDatabase db)
    {
        boolean res = false;
        
        if (null == condition || null== db)
        {
            LogSDK.e("condition" + condition +  "db" + db);
            return res;
        }
        LogSDK.d("delete from enterpriseaddrbook where " + condition);
        try
        {
            db.execSQL("delete from enterpriseaddrbook where " + condition);
            res = true;
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        
        return res;
    }
    
    /**
     * Every row matching condition gets only the non-null fields of contact. The whereArgs are
     * null, so the condition must carry its values inline. The row count from update is ignored,
     * so true also comes back when nothing matched.
     */
    public boolean modifyRecord(PersonalContact contact, String condition, SQLiteDatabase db)
    {
        boolean res = false;
        
        if (null == contact || null== condition || null== db)
        {
            LogSDK.e("contact:" + contact + "condition:" + condition + "db:"+ db);
            return res;
        }
        ContentValues dbValues = getContactValues(contact);
        try
        {
            db.update("enterpriseaddrbook", dbValues, condition, null);
            res = true;
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        dbValues.clear();

        return res;
    }
    
    /**
     * New contacts are appended after any entries already in the list. Returns false only for a
     * null condition or list; otherwise it returns true, including when nothing matched or an
     * exception was caught. In that case the rows read before the exception stay in the list.
     */
    public boolean queryRecord(String condition, SQLiteDatabase db, List<PersonalContact> contacts)
    {

        if (null == condition || null== contacts)
        {
            LogSDK.e("condition:" + condition + "contacts:" + contacts);
            return false;
        }
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select * from enterpriseaddrbook where " + condition, null);

            if (null != cursor)
            {
                // No matching rows leaves contacts unchanged; the finally block still closes the
                // cursor.
                if (!cursor.moveToFirst())
                {
                    return true;
                }

                String value = null;
                do
                {
                    PersonalContact contact = new PersonalContact();
                    value = cursor.getString(CLM_ID);
                    contact.setContactId(value);

                    // Each text column except contactid is decrypted, mirroring the encryption in
                    // getContactValues.
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_NAME));
                    contact.setName(value);

                    value = DbEncryption.unEncrypt(cursor.getString(CLM_NUMBER1));
                    contact.setnumber1(value);

                    value = DbEncryption.unEncrypt(cursor.getString(CLM_NUMBER2));
                    contact.setPersonalContactUid(value);

                    value = DbEncryption.unEncrypt(cursor.getString(CLM_NUMBER3));
                    contact.setNumberThree(value);
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_ADDRESS));
                    contact.setAddress(value);
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_EMAIL));
                    contact.setEmail(value);

                    // Both pinyin values come from the decrypted name, so they must follow
                    // setName. The first is lower-cased; the second converts the result of
                    // selectIsoLateChinese on the name and keeps its case.
                    value = HanYuPinYin.toHanYuPinyin(contact.getName()).toLowerCase();
                    contact.setNamePinyin(value);

                    value = HanYuPinYin.toHanYuPinyin(HanYuPinYin.selectIsoLateChinese(contact.getName()));
                    contact.setInnerChinaAndPinyin(value);
                    // Every row read from this table is flagged as an enterprise contact.
                    contact.setEnterprise(true);
                    contacts.add(contact);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }

        return true;
    }
    
    /**
     * Collects the values of one column from the matching rows, leaving out SQL NULLs. The column
     * is spliced in as raw SQL. Returns null for a null condition or a null cursor. If an
     * exception is caught after the list exists, the values gathered so far are returned.
     */
    public List<String> queryColumn(String column, String condition, SQLiteDatabase db)
    {
        Cursor cursor = null;
        List<String> columnList = null;
        if (null == condition)
        {
            return columnList;
        }
        LogSDK.e("condition:" + condition);
        try
        {
            cursor = db.rawQuery("select  " + column + "  from  enterpriseaddrbook where " + condition, null);

            if (null == cursor)
            {
                return columnList;
            }
            cursor.moveToFirst();
            columnList = new ArrayList<String>();
            do
            {
                String value = null;
                if (null != cursor.getString(0))
                {
                    value = cursor.getString(0);
                    columnList.add(value);
                }
            }
            while (cursor.moveToNext());
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }

        return columnList;
    }
    
    /**
     * Returns 0 both for an empty table and for a null db or a failed query, so callers cannot
     * tell these cases apart.
     */
    public int getCount(SQLiteDatabase db)
    {
        if (null == db)
        {
            LogSDK.e("db is null");
            return 0;
        }
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select count(*) from enterpriseaddrbook", null);
            if (null != cursor && cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }

        return 0;
    }
    
    /**
     * Returns 1 when the delete of all rows ran and 0 when db is null or execSQL threw. The value
     * is a flag, not a count of deleted rows.
     */
    public int clearData(SQLiteDatabase db)
    {
        if (null == db)
        {
            LogSDK.e("db is null");
            return 0;
        }
        try
        {
            db.execSQL("delete from enterpriseaddrbook");
            return 1;
        }
        catch (Exception e)
        {
            LogSDK.e("EnterprisePersonalContactDaoImpl error.");
        }
        return 0;
    }

}
