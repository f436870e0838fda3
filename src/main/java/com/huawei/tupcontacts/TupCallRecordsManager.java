package com.huawei.tupcontacts;

import android.content.Context;

import com.huawei.common.CallRecordInfo;
import com.huawei.common.CallRecordInfo.RecordType;
import com.huawei.manager.DataManager;

import java.util.List;

/**
 * Thin wrapper. Every record operation forwards to the process-wide DataManager, so any other user
 * of that DataManager sees the records written here.
 */
public class TupCallRecordsManager
{
    private Context context; 
    
    private static TupCallRecordsManager instance;
    
    private TupCallRecordsNotify notify;
    
    public TupCallRecordsManager(Context context, TupCallRecordsNotify notify)
    {
        this.notify = notify;
        
        this.context = context;
    }  
    
    /**
     * Only the first call's context and notify are kept, and later arguments are ignored. The
     * constructor is public, so an instance built directly does not share this one.
     */
    public synchronized static TupCallRecordsManager getIns(Context context, TupCallRecordsNotify notify)
    {
        if (null == instance)
        {
            instance = new TupCallRecordsManager(context, notify);
        }
        
        return instance;
    }
    
    
    /*****************************************************************************
     Function    : init
     Description : 初始化DBMgr
     Input       : dbPaths ： 设置数据库的保存路径
     Output      : None
     return      : true, 成功;
    false, 失败;

    *****************************************************************************/
    public boolean init(String dbPaths)
    {
        // The FTP contact manager initialises the same DataManager.getIns() object with its own
        // path, so both share one object.
        boolean initRet = DataManager.getIns().init(context, dbPaths);
        
        // The listener is registered only after the database opened. A false result never leaves a
        // listener on an unopened store.
        if(initRet)
        {
            initRet = DataManager.getIns().regCallRecordEventListen(notify);
        }
        
        return initRet;
    }
    
    /*****************************************************************************
    Function : uninit
    Description : 去初始化dbMgr
    Input : void
    Output : None
    return : 去初始化结果
    *****************************************************************************/
    public boolean uninit()
    {
        DataManager.getIns().regCallRecordEventListen(notify);     
        
        // The result is DataManager's uninit result alone. The return value of the call above is
        // discarded.
        return DataManager.getIns().uninit();
    }
    
    /*****************************************************************************
     Function    : insertCallRecord
     Description : 插入通话记录
     Input       : voCallRecordInfo 需要插入的记录
     Output      : 插入的记录
     return      : 0 成功;
    -1 失败;

    *****************************************************************************/
    public int insertCallRecord(CallRecordInfo voCallRecordInfo)
    {
        return DataManager.getIns().insertCallRecord(voCallRecordInfo);
    }

    /*****************************************************************************
     Function    : modifyCallRecord
     Description : 更新通话记录
     Input       : voCallRecordInfo 需要更新的记录
     Output      : 更新的记录
     return      : 0 成功;
    -1 失败;

    *****************************************************************************/
    public int modifyCallRecord(CallRecordInfo voCallRecordInfo)
    {
        return DataManager.getIns().modifyCallRecord(voCallRecordInfo);
    }

    /*****************************************************************************
     Function    : delCallRecordByContactId
     Description : 根据ContactId删除记录
     Input       : voContactId   要删除的记录联系人id
                 eRecordType   未接 已接，拨打，全部
     Output      : None
     return      : 0 成功;
                   -1 失败;

    *****************************************************************************/
    public int delCallRecordByContactId(String voContactId, RecordType eRecordType)
    {
        // eRecordType narrows which of this contact's records are removed.
        return DataManager.getIns().delCallRecordByContactId(voContactId, eRecordType);
    }

    /*****************************************************************************
     Function    : delCallRecordByNumber
     Description : 根据number删除记录
     Input       : voNumber      要删除的记录联系人号码
                 eRecordType   未接 已接，拨打，全部
     Output      : None
     return      : 0 成功;
                   -1 失败;

    *****************************************************************************/
    public int delCallRecordByNumber(String voNumber, RecordType eRecordType)
    {
        return DataManager.getIns().delCallRecordByNumber(voNumber, eRecordType);
    }

    /*****************************************************************************
     Function    : deleteCallRecordById
     Description : 根据通话记录ID ,删除通话记录
     Input       : vnRecordId    要删除的记录ID
     Output      : None
     return      : 0 成功;
    -1 失败;

    *****************************************************************************/
    public int deleteCallRecordById(int vnRecordId)
    {
        return DataManager.getIns().deleteCallRecordById(vnRecordId);
    }

    /*****************************************************************************
     Function    : delCallRecordByRecordType
     Description : 根据记录的类型删除通话记录<电话记录>
     Input       : eRecordType   未接 已接，拨打
     Output      : None
     return      : 0 成功;
                   -1 失败;

    *****************************************************************************/
    public int delCallRecordByRecordType(RecordType eRecordType)
    {
        return DataManager.getIns().delCallRecordByRecordType(eRecordType);
    }

    /*****************************************************************************
     Function    : delCallRecordByRecordSearch
     Description : 根据记录列表删除
     Input       : List<CallRecordInfo> voRecordList      要删除的记录列表
                 RecordType eRecordType                  未接 已接，拨打
     Output      : None
     return      : 0 成功;
                   -1 失败;

    *****************************************************************************/
    public int delCallRecordByRecordSearch(List<CallRecordInfo> voRecordList, RecordType eRecordType)
    {
        return DataManager.getIns().delCallRecordByRecordSearch(voRecordList, eRecordType);
    }

    /*****************************************************************************
     Function    : getCallRecords
     Description : 获取通话记录
     Input       : None
     Output      : None
     return      : 获取到的所有的通话记录

    *****************************************************************************/
    public List<CallRecordInfo> getCallRecords()
    {
        // The list comes straight from DataManager.
        return DataManager.getIns().getCallRecords();
    }
    
    /*****************************************************************************
     Function    : getCallRecords
     Description : 按记录类型获取通话记录
     Input       : type    记录类型
     Output      : 查询得到的结果
     return      : None

    *****************************************************************************/
    public void getCallRecords(RecordType type, List<CallRecordInfo> voCallRecordInfo)
    {
        // Results come back through the caller-supplied list, not a return value.
        DataManager.getIns().getCallRecords(type ,voCallRecordInfo);
    }

    /*****************************************************************************
     Function    : getCallRecordsByNumber
     Description : 获取通话记录
     Input       : recordNumber    要查找的号码
     Output      : 查询得到的结果
     return      : None

    *****************************************************************************/
    public void getCallRecordsByNumber(String recordNumber, List<CallRecordInfo> voCallRecordInfo)
    {
        // Results are written into voCallRecordInfo, which the caller must supply.
        DataManager.getIns().getCallRecordsByNumber(recordNumber ,voCallRecordInfo);
    }

    /*****************************************************************************
     Function    : getRecordsByNumberAndType
     Description : 根据number查询通话记录
     Input       : strNumber          要查找的号码
                 eRecordType        未接 已接，拨打
     Output      : 查询得到的结果
     return      : None

    *****************************************************************************/
    public void getRecordsByNumberAndType(String strNumber, RecordType eRecordType,
                List<CallRecordInfo> outRecordList)
    {
        // Results are written into outRecordList, which the caller must supply.
        DataManager.getIns().getRecordsByNumberAndType(strNumber ,eRecordType, outRecordList);
    }

    /*****************************************************************************
     Function    : getRecordsByContactIdAndType
     Description : 根据联系人id通话记录
     Input       : vnContactId        要查找的联系人id
                 eRecordType        未接 已接，拨打
     Output      : 查询得到的结果
     return      : None

    *****************************************************************************/
    public void getRecordsByContactIdAndType(String vnContactId ,RecordType eRecordType, 
                List<CallRecordInfo> outRecordList)
    {
        DataManager.getIns().getRecordsByContactIdAndType(vnContactId, eRecordType, outRecordList);
    }

    /*****************************************************************************
     Function    : getCallRecordsByContactId
     Description : 根据contactId 查询通话记录
     Input       : vnContactId       要查询的联系人id
     Output      : 查询得到的结果
     return      : None

    *****************************************************************************/
    public void getCallRecordsByContactId(String vnContactId, List<CallRecordInfo> recordsList)
    {
        DataManager.getIns().getCallRecordsByContactId(vnContactId, recordsList);
    }
}
