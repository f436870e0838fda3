/*
 * Acts as the single entry point for contact features. It creates and wires the local contact,
 * call record, FTP address book and LDAP managers, and delegates most calls to them. The
 * constructor fetches each sub-manager through its own getIns and hands this object's notify to
 * the local, call record and FTP managers, so events from all three reach one listener. Callers
 * start each service with its start method before using it. The LDAP service also keeps a started
 * flag that decides whether a new configuration is applied at once or held for the next start. Log
 * settings feed the LDAP manager and fall back to the app files directory when no path was given.
 */
package com.huawei.tupcontacts;

import android.content.Context;

import com.company.TupLdapAdaptConfig;
import com.company.TupLdapAdaptInterface;
import com.huawei.application.BaseApp;
import com.huawei.common.CallRecordInfo;
import com.huawei.common.CallRecordInfo.RecordType;
import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.utils.KmcManagerUtil;
import com.huawei.utils.ZipUtil;

import java.util.List;

import object.NetAddress;

public class TupContactsManager
{
    /**
     * Created lazily by getIns. Once it is set, later getIns calls return it and ignore their
     * context and notify arguments.
     */
    private static TupContactsManager ins = null;
    
    /**
     * Holds a copy of the latest values from setLdapConfig. startLdapContactsServer reads them, so
     * a start before any configuration passes the values of a freshly constructed config.
     */
    private TupLdapContactsCfg ldapConfig = new TupLdapContactsCfg();
     
    /**
     * True only between a start that both initialised the LDAP manager and registered the
     * listener, and the next stop. It guards against a double start and selects the
     * immediate-apply path in setLdapConfig.
     */
    private boolean ldapServerSrartFlg = false;
    
    public static final String FACING_FRONT = "front"; // 摄像头方向定义
    
    /**
     * File name of the root certificate. The FTP manager appends it to the certificate directory,
     * so a directory /x gives /x/root_cert_use.pem.
     */
    public static final String TLS_USE_PEM_CERTIFICATE = "root_cert_use.pem";

    private Context context;

    private TupContactsNotify notify;
    
    private TupContactsCfgParam cfgParam;
    
    private TupCallRecordsManager callRecordsManager;
    
    private TupLocalContactManager localContactsManager;
    
    private TupFtpContactManager ftpContactsManager;
    
    private TupLdapContactManager ldapContactsManager;
    
    public TupContactsManager(Context context, TupContactsNotify notify)
    {
        this.context = context;
        
        this.notify = notify;
        
        // Called only to obtain the KMC utility singleton; the returned instance is not kept.
        KmcManagerUtil.getIns();
        
        localContactsManager = TupLocalContactManager.getIns(context, notify);
        
        // The call record and FTP managers are singletons too. If they were already created
        // elsewhere, the context and notify passed here are not applied to them.
        callRecordsManager = TupCallRecordsManager.getIns(context, notify);
        
        ftpContactsManager = TupFtpContactManager.getIns(context, notify);
        
        // The LDAP manager gets no notify here; its listener is registered in
        // startLdapContactsServer.
        ldapContactsManager = TupLdapContactManager.getIns();
  
        // System.loadLibrary throws UnsatisfiedLinkError if TEComFunc cannot be found. That aborts
        // construction, so getIns leaves ins null.
        loadLocalSo();
    }

    private void loadLocalSo()
    {
        System.loadLibrary("TEComFunc");
    }
    
    
    /*****************************************************************************
     * Function : getIns Description : 获取单例，首次调用时创建
     *****************************************************************************/
    synchronized public static TupContactsManager getIns(Context context, TupContactsNotify notify)
    {
        // getIns is synchronized and static, so two threads cannot each build an instance.
        if (null == ins)
        {
            LogSDK.i("ins is null, create new ins.");
            ins = new TupContactsManager(context, notify);
        }
        return ins;
    }

    /**
     * 设置LDAP日志等级、日志保存路径和日志大小
     */
    public void setLogParam(int maxLogLevel, int logSize, int logcat, String rootPath)
    {
        LogSDK.i("logFilePath: " + rootPath);
        
        // Stores the path first so that the getLogSavePath call below returns it. A null rootPath
        // makes that call fall back to the app files directory.
        this.setLogSavePath(rootPath);
        
        ldapContactsManager.setLogLevel(maxLogLevel);
        
        ldapContactsManager.setLogSvaePath(this.getLogSavePath());
        
        ldapContactsManager.setMaxSizeKB(logSize);
    }


    /**************************** Local Contacts Start **************************/
    public boolean startLocalContactServer(String dbPaht)
    {
        boolean ret = localContactsManager.init(dbPaht);
        if(!ret)
        {
            LogSDK.e("Local Contacts service initialized is failed.");
        }
        LogSDK.w("Local contacts service start success.");
        return ret;
    }
    /**************************** Local Contacts End **************************/

    
    /**************************** Call Records Start **************************/
    public boolean startCallRecordServer(String dbPaht)
    {
        // Call record init first initialises DataManager with this path, then registers the notify
        // for call record events. False from either step gives false here.
        boolean ret = callRecordsManager.init(dbPaht);
        if(!ret)
        {
            LogSDK.e("Call records service initialized is failed.");
        }
        LogSDK.w("Call records service start success.");
        return ret;
    }
    /**************************** Call Records End **************************/

   
    
    /**************************** Ftp Contacts Start **************************/
    public boolean startFtpContactServer(String dbPaht)
    {
        // FTP init loads the corporate directory native library, initialises DataManager with the
        // path and then registers the enterprise update listener. The listener is not registered
        // if DataManager init fails.
        boolean ret = ftpContactsManager.init(dbPaht);
        if(!ret)
        {
            LogSDK.e("Ftp Contacts service initialized is failed.");
        }
        LogSDK.w("Ftp contacts service start success.");
        return ret;
    }

    public void setCertFileDir(String certPath)
    {
        // Sets the directory where the FTP manager looks for root_cert_use.pem when it builds a
        // download request. Until this is set, the app files directory is used.
        ftpContactsManager.setCertFileDir(certPath);
    }
    /**************************** Ftp Contacts End **************************/

 

    /**************************** LDAP Contacts Start **************************/
    public int setLdapConfig(TupLdapContactsCfg config)
    {
        // A null config is rejected with -1 and leaves the held values unchanged.
        if (config == null)
        {
            return -1;
        }
        
        // Fields are copied one by one into the held config rather than keeping the caller's
        // object.
        ldapConfig.setBaseDN(config.getBaseDN());
        ldapConfig.setServerAddr(config.getServerAddr());
        ldapConfig.setUserName(config.getUserName());
        ldapConfig.setPassword(config.getPassword());

        
        // When the service is not running, the new values take effect only on the next
        // startLdapContactsServer and 0 is returned. When it is running, cached LDAP data is
        // cleared and the settings are pushed at once.
        if (ldapServerSrartFlg == true)
        {
            ldapContactsManager.clearData();
            
            TupLdapAdaptInterface tmpLdapAdpt = new TupLdapAdaptInterface();
            
            TupLdapAdaptConfig adptCfg = ldapContactsManager.getTLAConfig(ldapConfig.getBaseDN(), 
                        ldapConfig.getServerAddr(), ldapConfig.getUserName(), ldapConfig.getPassword());
            
            // Returns the adapter's result, or -1 when no adapter config could be built from the
            // four held values.
            if (null != adptCfg)
                return tmpLdapAdpt.LdapDisasterRecoveryConfig(adptCfg);
            else
                return -1;
        }
        
        return 0;
    }

    public boolean startLdapContactsServer()
    {
        // A second start does nothing and reports success.
        if(ldapServerSrartFlg == true)
        {
            LogSDK.w("Ldap contacts service is working.");
            return true;
        }
        
        boolean ret = ldapContactsManager.init(ldapConfig.getBaseDN(), ldapConfig.getServerAddr(), 
                ldapConfig.getUserName(), ldapConfig.getPassword());
        if(!ret)
        {
            LogSDK.e("Ldap Contacts service initialized is failed.");
            return ret;
        }

        // The listener is registered only after init succeeded. If registration fails the flag
        // stays false, so a later start runs init again.
        ret = ldapContactsManager.regLdapEventListen(notify);
        if(!ret)
        {
            LogSDK.e("Reg Ldap event listen is failed.");
            return ret;
        }
        this.ldapServerSrartFlg = true;
        LogSDK.w("Ldap contacts service start success.");
        return ret;
    }
    
    public void stopLdapContactsServer()
    {
        // Unregisters before uninitialising, and clears the flag whether or not the service had
        // been started.
        ldapContactsManager.unregLdapEventListen(notify);

        ldapContactsManager.uninit();
        
        this.ldapServerSrartFlg = false;
        
        LogSDK.w("Ldap contacts service stop.");
    }
    
    public int searchLdapContacts(String input, int pageIndex, List<String> rootKeys)
    {
        // ldapContactsManager is set in the constructor, so -1 is returned only if the LDAP
        // manager's getIns gave null.
        if(ldapContactsManager == null)
        {
            LogSDK.e("LDAP service not initialized.");
            return -1;
        }
        // rootKeys goes straight to the LDAP key search; the overload below passes null for it.
        return ldapContactsManager.ldapSearchByKey(input, pageIndex, rootKeys);
    }
    
    public int searchLdapContacts(String input, int pageIndex)
    {
        if(ldapContactsManager == null)
        {
            LogSDK.e("LDAP service not initialized.");
            return -1;
        }
        
        return ldapContactsManager.ldapSearchByKey(input, pageIndex, null);
    }
    
    /**************************** LDAP Contacts End **************************/
    
    public void downloadFtpContacts(NetAddress address)
    {
        // Parsing and storing of the downloaded book happen in the FTP manager's
        // onNetAddressDownLoadResult callback, not here.
        ftpContactsManager.downloadFtpAddrBook(address);
    }
    
    public List<PersonalContact> getLocalAllContacts()
    {
        return localContactsManager.getAllContacts();
    }
    
    public List<PersonalContact> searchLocalContacts(String vnKey)
    {
        return localContactsManager.searchContacts(vnKey);
    }
    
    public PersonalContact getContactById(String contactId)
    {
        return localContactsManager.getContactById(contactId);
    }
    
    public int addLocalContact(PersonalContact pContact)
    {
        return localContactsManager.addContact(pContact);
    }
    
    public int delLocalContact(PersonalContact pContact)
    {
        return localContactsManager.removeContact(pContact);
    }
    
    public int modifyLocalContact(PersonalContact pContact)
    {
        return localContactsManager.modifyContact(pContact);
    }
    
    public boolean exportLocalContacts(String path, int format)
    {
        return localContactsManager.exportCsvContacts(path);
    }
    
    public int importLocalContacts(String path, int format)
    {
        return localContactsManager.importContacts(path);
    }
    
    /**************************** 接口-电话记录-开始 ****************************/

    /*****************************************************************************
     Function    : getCallRecords
     Description : 获取通话记录
     Input       : None
     Output      : None
     return      : 获取到的所有的通话记录

    *****************************************************************************/
    public List<CallRecordInfo> getCallRecords()
    {
        // The call record methods below only forward to the call record manager, which forwards to
        // the DataManager singleton that startCallRecordServer initialises.
        return callRecordsManager.getCallRecords();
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
        return callRecordsManager.insertCallRecord(voCallRecordInfo);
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
        return callRecordsManager.modifyCallRecord(voCallRecordInfo);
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
        return callRecordsManager.deleteCallRecordById(vnRecordId);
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
        return callRecordsManager.delCallRecordByRecordType(eRecordType);
    }
    /**************************** 接口-电话记录-结束 ****************************/
    
    private String getLogSavePath()
    {
        // logSvaePath stays null until setLogParam stores a non-null path. Until then, the
        // canonical path of the app files directory is used.
        if (logSvaePath != null)
        {
            return logSvaePath;
        }
        else
        {
            return ZipUtil.getCanonicalPath(BaseApp.getApp().getFilesDir());
        }
    }
    
    private void setLogSavePath(String logSavePath)
    {
        this.logSvaePath = logSavePath;
    }
    
    /**
     * Log directory chosen by setLogParam; it is read only through getLogSavePath.
     */
    private String logSvaePath;
}
