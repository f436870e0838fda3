/*
 * Stores contact records in the SQLite table personalcontact, encrypting each text field except
 * the contact id through DbEncryption. Compared with EnterprisePersonalContactDaoImpl, it adds
 * department, mobile phone, office phone and definition as encrypted text, plus a call type kept
 * as a plain integer. Writes build their values in getContactValues. Reads walk a cursor by twelve
 * fixed column positions, rebuild PersonalContact objects with two pinyin forms of the name, and
 * leave the enterprise flag unset. Apart from constants the class holds no state; every method
 * works on the database handed to it, and database exceptions are caught, logged and turned into a
 * false, null or zero result.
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

public class PersonalContactDaoImpl
{
    /**
     * Zero-based column positions used by queryRecord. They follow the twelve-column order listed
     * in addRecordsAndRelation, from contactid at 0 to callType at 11, so select * must return the
     * columns in that order.
     */
    private static final byte CLM_ID = 0;
    
    private static final byte CLM_NAME = 1;
    
    private static final byte CLM_NUMBER1 = 2;
    
    private static final byte CLM_NUMBER2 = 3;
    
    private static final byte CLM_NUMBER3 = 4;
    
    private static final byte CLM_ADDRESS = 5;
    
    private static final byte CLM_EMAIL = 6;
    
    private static final byte CLM_DEPARTMENT = 7;
    
    private static final byte CLM_MOBILEPHONE = 8;
    
    private static final byte CLM_OFFICEPHONE = 9;
    
    private static final byte CLM_DEFINITION = 10;
    
    private static final byte CLM_CALLTYPE = 11;
    
    /**
     * Text fields are added only when non-null, so an update leaves a null field's column as it
     * is. For example, a contact with only a name set gives two entries: the encrypted name and
     * callType. Returns null only for a null contact, which both public callers reject first.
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
        if(null != contact.getDepartmentName())
        {
            dbValues.put("department", DbEncryption.encrypt(contact.getDepartmentName()));            
        }
        if(null != contact.getMobilePhone())
        {
            dbValues.put("mobilePhone", DbEncryption.encrypt(contact.getMobilePhone()));            
        }
        if(null != contact.getOfficePhone())
        {
            dbValues.put("officePhone", DbEncryption.encrypt(contact.getOfficePhone()));
        }
        if(null != contact.getDefinition())
        {
            dbValues.put("definition", DbEncryption.encrypt(contact.getDefinition()));
        }
        // Unlike the text fields, callType is put unconditionally and unencrypted, so every insert
        // and every update writes the contact's current call type.
        dbValues.put("callType", contact.getCallType());
        return dbValues;
    }
    
    /**
     * Insert returns -1 when the row is not written, so res is true only when a row id comes back.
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
            res = db.insert("personalcontact", null, dbValues) != -1;
        }
        catch (Exception e)
        {
            LogSDK.e("PersonalContactDaoImpl error.");
        }
        // This is reached whether the insert succeeded, failed or threw.
        dbValues.clear();
        return res;
    }
    
    /**
     * The condition is the tail of an INSERT ... SELECT, not a WHERE clause. It must begin with
     * twelve select expressions in the column order shown, followed by its own from and filter.
     * Returns true whenever execSQL does not throw, even if no rows were copied.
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
            db.execSQL("insert into personalcontact (contactid, name, number1, number2, number3,address, email, department, mobilePhone, officePhone, definition, callType ) select "
                + condition);
            return true;
        }
        catch (Exception e)
        {
            LogSDK.e("PersonalContactDaoImpl error.");
            return false;
        }
    }
   
    /**
     * The condition is placed after WHERE as raw SQL with no bound arguments, so literal values
     * must already be quoted. True means the statement ran, not that any row was deleted.
     */
    public boolean delRecord(String condition, SQLiteDatabase db)
    {
        boolean res = false;
        
        if (null == condition || null== db)
        {
            LogSDK.e("condition" + condition +  "db" + db);
            return res;
        }
        LogSDK.d("delete from personalcontact where " + condition);
        try
        {
            db.execSQL("delete from personalcontact where " + condition);
            res = true;
        }
        catch (Exception e)
        {
            LogSDK.e("PersonalContactDaoImpl error.");
        }
        
        return res;
    }
    
    /**
     * Every row matching condition gets the non-null text fields plus callType. The whereArgs are
     * null, so the condition must carry its values inline. The affected-row count is ignored, so
     * true also comes back when no row matched.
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
            db.update("personalcontact", dbValues, condition, null);
            res = true;
        }
        catch (Exception e)
        {
            // Unlike the other handlers, this one appends the exception to the log line.
            LogSDK.e("PersonalContactDaoImpl error." + e);
        }
        dbValues.clear();

        return res;
    }
    
    /**
     * New contacts are appended after any entries already in the list. Returns false only for a
     * null condition or list; otherwise it returns true, including when nothing matched or an
     * exception was caught. In that case the rows read so far stay in the list.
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
            cursor = db.rawQuery("select * from personalcontact where " + condition, null);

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
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_DEPARTMENT));
                    contact.setDepartmentName(value);
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_MOBILEPHONE));
                    contact.setMobilePhone(value);
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_OFFICEPHONE));
                    contact.setOfficePhone(value);
                    
                    value = DbEncryption.unEncrypt(cursor.getString(CLM_DEFINITION));
                    contact.setDefinition(value);
                    
                    // callType is read as a plain int with no decryption, matching how
                    // getContactValues stores it.
                    contact.setCallType(cursor.getInt(CLM_CALLTYPE)); 
                    // Both pinyin values are derived from the decrypted name, so they must follow
                    // setName. The first is lower-cased; the second converts the result of
                    // selectIsoLateChinese on the name.
                    value = HanYuPinYin.toHanYuPinyin(contact.getName()).toLowerCase();
                    contact.setNamePinyin(value);

                    value = HanYuPinYin.toHanYuPinyin(HanYuPinYin.selectIsoLateChinese(contact.getName()));
                    contact.setInnerChinaAndPinyin(value);
                    // No enterprise flag is set here, unlike the enterprise table's reader.
                    contacts.add(contact);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            LogSDK.e("PersonalContactDaoImpl error.");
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
     * Collects the non-null values of one column from the matching rows; both column and condition
     * are spliced in as raw SQL. Returns null for a null condition or a null cursor. If an
     * exception is caught after the list is created, the values collected before it are returned.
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
            cursor = db.rawQuery("select  " + column + "  from  personalcontact where " + condition, null);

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
            LogSDK.e("PersonalContactDaoImpl error.");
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
     * Returns the total row count, or 0 for a null db or a failed query, the same result an empty
     * table gives.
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
            cursor = db.rawQuery("select count(*) from personalcontact", null);
            if (null != cursor && cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            LogSDK.e("PersonalContactDaoImpl error.");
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
     * Deletes every row, since 1 = 1 holds for all of them. Returns false when db is null (logged)
     * or when execSQL threw, and true once the statement has run.
     */
    public boolean clearContactsInfo(SQLiteDatabase db)
    {
        boolean ret = false;
        
        if(null == db)
        {
            LogSDK.e("db" + db);
        }
        else
        {
            LogSDK.d("delete from personalcontact where 1 = 1 ");
            try
            {
                db.execSQL("delete from personalcontact where 1 = 1");
                ret = true;
            }
            catch (Exception e)
            {
                LogSDK.e("PersonalContactDaoImpl error.");
            }
        }
        
        return ret;
    }
}
