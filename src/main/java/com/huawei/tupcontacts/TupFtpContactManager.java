/*
 * Downloads the enterprise address book over FTP through a CorpManager and loads it into the
 * DataManager enterprise contact store. init must run first, because it loads the native library
 * and registers the update listener. downloadFtpAddrBook builds a request whose local files land
 * in the save directory. CorpManager reports back through onNetAddressDownLoadResult. On result 0,
 * the downloaded vCard file is parsed, deleted and used to replace or clear the stored enterprise
 * contacts.
 */
package com.huawei.tupcontacts;

import android.content.Context;

import com.huawei.application.BaseApp;
import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.manager.DataManager;
import com.huawei.utils.AnalysisUtil;
import com.huawei.utils.StringUtil;
import com.huawei.utils.ZipUtil;

import common.CorpManagerNotify;

import corpsdk.CorpManager;

import java.util.List;

import object.CorpdirDownloadInfo;
import object.NetAddress;

public class TupFtpContactManager implements CorpManagerNotify
{
    private Context context; 
    
    private static TupFtpContactManager instance;
    
    private TupFtpContactNotify notify;
    
    private CorpManager corpManager;
    
    private String ftpAddrBookSavePath;
    
    private String certFileDir;
    
    public TupFtpContactManager(Context context, TupFtpContactNotify notify)
    {
        this.notify = notify;
        
        this.context = context;
        
        // The CorpManager receives this object as its notify, which is how download results reach
        // onNetAddressDownLoadResult.
        this.corpManager = new CorpManager(this);
    }
    
    public synchronized static TupFtpContactManager getIns(Context context, TupFtpContactNotify notify)
    {
        if (null == instance)
        {
            instance = new TupFtpContactManager(context, notify);
        }
        
        return instance;
    }
    
    public boolean init(String dbPath)
    {
        corpManager.loadLib();
        
        boolean ret = DataManager.getIns().init(context, dbPath);
        if(ret)
        {
            ret = DataManager.getIns().regEnterpriseUpdateListen(notify);
        }
        
        return ret;
    }
    
    public String getFtpAddrBookSavePath()
    {
        // Without a set path, the canonical app files directory is used; the same fallback applies
        // to the certificate directory below.
        if (ftpAddrBookSavePath == null)
        {
            return ZipUtil.getCanonicalPath(BaseApp.getApp().getFilesDir());
        }
        else
        {
            return ftpAddrBookSavePath;
        }
    }
    
    public void setFtpAddrBookSavePath(String ftpFilePath)
    {
        this.ftpAddrBookSavePath = ftpFilePath;
    }
    
    public String getCertFileDir()
    {
        if (certFileDir == null)
        {
            return ZipUtil.getCanonicalPath(BaseApp.getApp().getFilesDir());
        }
        else
        {
            return certFileDir;
        }
    }
    
    public void setCertFileDir(String certFilePath)
    {
        this.certFileDir = certFilePath;
    }
    
    public void downloadFtpAddrBook(NetAddress stNetAddress)
    {
        LogSDK.d("downloadFtpAddrBook enter");
        CorpdirDownloadInfo downloadParam =
        		this.getNetAddrBookDownloadParam(stNetAddress, getFtpAddrBookSavePath());
        corpManager.tupNetCorpdirDownloadNetAddr(downloadParam);
        LogSDK.d("downloadFtpAddrBook leave");
    }
    
	private CorpdirDownloadInfo getNetAddrBookDownloadParam(NetAddress stNetAddress, String vSavePath)
    {
        CorpdirDownloadInfo param = new CorpdirDownloadInfo();
        // With no certificate directory set, this is the files directory followed by
        // /root_cert_use.pem.
        param.setCertFileDir(getCertFileDir() + "/" + TupContactsManager.TLS_USE_PEM_CERTIFICATE);
        // len is the character length of the address string.
        param.setLen(stNetAddress.getAddress().length());
        // Empty or null remote names fall back to the fixed defaults in these branches.
        if (StringUtil.isStringEmpty(stNetAddress.getFilePath()))
        {
            param.setRemoteCorpDirName("./Netaddrs.vcf");
        }
        else
        {
            param.setRemoteCorpDirName(stNetAddress.getFilePath());
        }

        if (StringUtil.isStringEmpty(stNetAddress.getVersion()))
        {
            param.setRemoteVerName("./Version.txt");
        }
        else
        {
            param.setRemoteVerName(stNetAddress.getVersion());
        }

        param.setAccount(stNetAddress.getUserName());
        param.setPassword(stNetAddress.getPassword());
        param.setFTPAddress(stNetAddress.getAddress());
        // The local version and book files use fixed names in the save directory. analysisFtpFile
        // deletes NetaddrBook.vcf from that same directory.
        param.setLocalVerName("Version.txt");
        param.setLocalVerPath(vSavePath);
        param.setLocalCorpDirPath(vSavePath);
        param.setLocalCorpDirName("NetaddrBook.vcf");

        return param;
    }
    
    private int analysisFtpFile()
    {
        LogSDK.d("enter analysisFtpFile.");
        // The before and after hooks bracket the replace-or-clear step.
        if (DataManager.getIns() != null)
            DataManager.getIns().execEnterpriseBeforeUpdate();
        
        List<PersonalContact> addrBookList = AnalysisUtil.analysisNetAddrBook(getFtpAddrBookSavePath());

        // The vCard file is deleted once it has been parsed, whatever the parse result.
        TupContactsUtil.deleteFile(getFtpAddrBookSavePath() + "/NetaddrBook.vcf");

        // An empty or null parse clears all enterprise contacts instead of keeping the old ones.
        if (addrBookList == null || addrBookList.isEmpty())
        {
            LogSDK.d("analysisNetAddrBook is empty do not update addressBook.");
            DataManager.getIns().clearEnterpriseContactData();
        }
        else
        {
            DataManager.getIns().updateEnterpriseContacts(addrBookList);
        }
        
        if (DataManager.getIns() != null)
            DataManager.getIns().execEnterpriseAfterUpdate();
        LogSDK.d("leave analysisFtpFile.");
        // Returns 0 in every case.
        return 0;
    }
    
    @Override
    public void onNetAddressDownLoadResult(int result)
    {
        // Any non-zero result is only logged, leaving the stored enterprise contacts unchanged.
        if (0 == result)
        {
            this.analysisFtpFile();
        }
        else
        {
            LogSDK.i("FTP download failed, onNetAddressDownLoadResult unsuccess.");
        }
    }
}
