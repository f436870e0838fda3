/*
 * Looks up contacts on one or more LDAP servers through a native stack and turns the entries it
 * finds into PersonalContact objects. init loads the native libraries and builds a connection
 * config from a semicolon-separated address list. It then starts the disaster-recovery service,
 * and a timer starts a UUID refresh (ldapSearchByDN) at once and every 24 hours after. Keyword
 * searches come from ldapSearchByKey, and every search is tagged with a number from
 * getSearchSeqNo. Results come back one attribute per call through onTupLdapCallBack: they are
 * gathered per entry, converted by call protocol, and filed in the keyword list or the update list
 * according to searchSeqMap. On completion, keyword results go to the registered listeners and
 * refresh results go to DataManager, while connection failures start address detection and a
 * retry. Where both search locks are held (uninit, the callback, the detect thread),
 * LOCK_KEY_SEARCH is taken before LOCK_DN_SEARCH.
 */
package com.huawei.tupcontacts;

import com.company.TupIpAddress;
import com.company.TupIpDetectManager;
import com.company.TupIpDetectResult;
import com.company.TupLdapAdaptConfig;
import com.company.TupLdapAdaptInterface;
import com.company.TupLdapManager;
import com.company.TupLdapNotify;
import com.company.TupResultValue;
import com.huawei.application.BaseApp;
import com.huawei.common.ConfigSDK;
import com.huawei.common.LdapSearchResultContact;
import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;
import com.huawei.manager.DataManager;
import com.huawei.utils.AnalysisUtil;
import com.huawei.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * LDAP会议联系人管理类
 */

public class TupLdapContactManager implements TupLdapNotify {
    
    /**
     * Single instance created lazily by getIns; all the search state below lives on it, so every
     * caller shares the same lists, maps, listeners and sequence counter.
     */
    private static TupLdapContactManager instance;
    
    /**
     * 是否已经初始化
     */
    private boolean bIsInit = false;
    /**
     * Set once the native libraries have been loaded; uninit never resets it, so a later init
     * skips System.loadLibrary but still calls jniInit.
     */
    private boolean bHasLoadSo = false;
    /**
     * 启动容灾服务时传入的加密套件列表
     */
    public static final int cipecrArray[] = {0x0300002F,0x03000035,0x0300003C,
        0x0300003D,0x0300009C};
    /**
     * 搜索结果
     */
    private LdapSearchResultContact ldapSearchResultContact;
    /**
     * Holds the contacts built from the entry being flushed; processParseLdapSearchResult fills it
     * through ldap2TEContact, passes it to addContactToCache and clears it right after.
     */
    private List<PersonalContact> parseTEContactList;
    /**
     * ulIndex of the entry whose attributes are being gathered in ldapSearchResultContact. -1
     * means none, so the first data row of a search always starts a new entry; it is reset to -1
     * whenever a search ends.
     */
    private int iParsingContactIndex = -1;
    /**
     * LDAP 事件监听列表
     */
    private List<TupLdapContactNotify> ldapListenerList = new LinkedList<TupLdapContactNotify>();
    /**
     * Addresses parsed from the configured string, at most MULTI_IP_NUM of them.
     * parseLdapIpAddressesToDetect clears and refills it, getTLAConfig hands it to the service
     * config, and the detect thread hands it to LdapDisasterRecoveryDetect.
     */
    private List<TupIpAddress> ipAddressesList = new ArrayList<TupIpAddress>(0);
    /**
     * Reassigned for each address that parseLdapIpAddressesToDetect parses; no other method in
     * this class reads it.
     */
    TupIpAddress tupIpAddress;
    /**
     * Base DN stored by getTLAConfig. ldapSearchByKey appends it after the ou= parts built from
     * bmcList, or uses it alone when that list is empty.
     */
    private String defaultBaseDN;
    /**
     * 监听列表的互斥量锁
     */
    private byte[] LOCK_LDAP_LISTENER = new byte[0];
    /**
     * Last sequence number handed out by getSearchSeqNo; it starts at 0, so the first number
     * issued is 1.
     */
    private int iCurSeqNo = 0;
    
    /**
     * 搜索结果列表
     */
    private List<PersonalContact> searchResultContactList;
    /**
     * Guards searchResultContactList, which callbacks append to and which ldapSearchByKey,
     * onSearchCompleted and uninit clear.
     */
    private byte[] LOCK_SEARCH_RESULT = new byte[0];
    /**
     * Contacts gathered by one UUID refresh across all its sub-searches; they are handed to
     * DataManager when the final sub-search completes. LOCK_UPDATE_RESULT guards the list.
     */
    private List<PersonalContact> updateResultContactList;
    private byte[] LOCK_UPDATE_RESULT = new byte[0];
    /**
     * 当前搜索的seqNo
     */
    private Map<Byte, Integer> searchSeqMap;
    /**
     * DN搜索，把DN搜索的列表拆分成若干份，并下发搜索，这样DN搜索的seqNo，就有多个子seq，这里的Map就是维护这个关系。 
     */
    private Map<Integer, List<Integer>> dnSearchSeqNoMap;
    /**
     * LOCK_KEY_SEARCH serialises ldapSearchByKey and LOCK_DN_SEARCH serialises ldapSearchByDN.
     * Code that needs both takes KEY first and DN second, and keeping that one order avoids two
     * threads each holding one lock while waiting for the other.
     */
    private byte[] LOCK_KEY_SEARCH = new byte[0];
    private byte[] LOCK_DN_SEARCH = new byte[0];
    
    /**
     * Ports used when an address carries no explicit port: 389 for the ldap scheme and 636 for any
     * other scheme.
     */
    private static final String LDAP_IP_ADDRESS_PORT = "389";
    private static final String LDAPS_IP_ADDRESS_PORT = "636";
    /**
     * DN搜索的过滤条件
     */
    private static final String LDAP_FILTER_STR_DN = "(entryUUID=";
    /**
     * Filter pieces: "(|" opens an OR group and "*" is placed on both sides of a keyword so that
     * it matches as a substring.
     */
    private static final String LDAP_STR_OR_HEAD = "(|";
    private static final String LDAP_STR_OR_END = ")";
    private static final String LDAP_STR_START = "*";
    /**
     * ldap过滤条件组合，多个条件处理
     */
    private static final String LDAP_STR_AND_HEAD = "(&";
    /**
     * Besides closing AND groups, LDAP_STR_AND_END serves as the generic closing parenthesis of
     * attribute clauses and OR groups. LDAP_STR_WILDCARD closes a clause as a presence test when
     * the keyword is empty.
     */
    private static final String LDAP_STR_AND_END = ")";
    private static final String LDAP_STR_WILDCARD = "*)";
    /**
     * 支持的IP最大个数
     */
    private static final int MULTI_IP_NUM = 8;
    /**
     * 搜索属性列表
     */
    private String searchAttrlList;
    
    /**
     * 用于记录当前搜索的相关信息
     */
    private class SearchInfo {
        
        /**
         * Stores the keyword as ldapSearchByKey remembers it (the first three words joined when
         * more than three were given) and the last page number requested for it.
         */
        public SearchInfo(String strKeyWord, int iIndex) {
            this.strKey = strKeyWord;
            this.iPageNo = iIndex;
        }
        
        public String strKey;
        public int iPageNo;
    }
    
    /**
     * The last keyword search; each new request is compared with it to tell a next-page request
     * from a fresh search.
     */
    private SearchInfo searchInfo;
    
    /**
     * Native stack wrapper that init creates with this object as its notify target, so that
     * results arrive through onTupLdapCallBack. uninit sets it to null.
     */
    TupLdapManager tupLdapStackManager;
    
    /**
     * Keys for searchSeqMap. KEY maps to the number of the latest keyword search, and DN to the
     * last number issued by the latest ldapSearchByDN.
     */
    public static final class SEARCH_TYPE {
        public static final Byte KEY = 0;
        public static final Byte DN = 1;
    }
    
    /**
     * Attribute prefixes that buildKeyWordFilter joins into one OR group. Each entry lacks its
     * value and closing parenthesis, which are appended for each keyword.
     */
    private static final String[] ldapFilter = new String[] {"(cn=", "(displayName=", "(mail=",
            "(mobile=", "(postalAddress=", "(telephoneNumber=", "(h323IdentitydialedDigits=",
            "(h320IdentitySN=", "(SIPIdentitySIPURI=", "(CTSIPIdentitydialedDigits=",
            "(VCCIdentityNumber=", "(msRTCSIP-Line=", "(msRTCSIP-PrimaryUserAddress=",
            "(TPh323IdentitydialedDigitsM=", "(TPh323IdentitytransportIDM=",
            "(TPSIPIdentityAddressM=", "(TPSIPIdentitySIPURIM=", "(SIPIdentityAddress=",
            "(E14E1IdentityNumber=", "(TPtype="};
    /**
     * Parameters of the latest keyword search. They are kept so that the detect thread can send
     * the same LdapSearch again after a connection failure, and ldapSearchByKey overwrites them on
     * each call.
     */
    private String tempStrFilter = "";
    private int tempSeqNo = 0;
    private int tempOptScope = 0;
    
    /**
     * 定时更新本地ldap联系人的定时器
     */
    private ScheduledExecutorService synLocalContactTimer;
    /**
     * ldap是否对应分配了号码，这个号码有时带有sip应用层协议
     */
    private String numberPrefix = "";
    
    TupIpDetectResult tupIpDetectResult;
    TupIpDetectManager tupIpDetectManager;
    /**
     * Disaster-recovery interface created by init; through it the service is started, reconfigured
     * and stopped, and address detection is run.
     */
    TupLdapAdaptInterface tupLdapAdaptInterface;
    
    /**
     * Synchronized so that two threads calling it at the same time cannot each create an instance.
     */
    public static synchronized TupLdapContactManager getIns() {
        if (null == instance) {
            instance = new TupLdapContactManager();
        }
        return instance;
    }
    
    /**
     * Returns true at once when already initialised. Returns false when defaultBaseDN is empty,
     * when no config can be built or when the service does not start; bIsInit then stays false.
     * The log path, level and size setters must be called before this to take effect, because they
     * are read here.
     */
    public boolean init(String defaultBaseDN, String ipAddresses, String displayName,
            String password) {
        LogSDK.i("ldap mananger init enter.");
        if (bIsInit) {
            LogSDK.d("ldap manager has inited.");
            return true;
        }
        if (StringUtil.isStringEmpty(defaultBaseDN)) {
            LogSDK.d("DN is empty.");
            return false;
        }
        tupLdapStackManager = new TupLdapManager(this, BaseApp.getApp());
        tupLdapAdaptInterface = new TupLdapAdaptInterface();
        // The libraries are loaded only once per process; an init that follows uninit only runs
        // jniInit again.
        if (!bHasLoadSo) {
            tupLdapStackManager.loadLib();
            System.loadLibrary("tup_ldapDisasterRecovery");
            bHasLoadSo = true;
        } else {
            LogSDK.d("ldap stack so has loaded.");
        }
        tupLdapStackManager.jniInit();
        // Besides building the config, this parses ipAddresses into ipAddressesList and stores
        // defaultBaseDN and searchAttrlList, which later searches rely on.
        TupLdapAdaptConfig sdkLdapConfig = getTLAConfig(defaultBaseDN, ipAddresses, displayName,
                password);
        if (sdkLdapConfig == null) {
            return false;
        }
        // Starts the service with the cipher-suite list cipecrArray. Any non-zero return ends init
        // before the lists and bIsInit are set.
        int iRet = tupLdapAdaptInterface.LdapDisasterRecoveryServiceStart(sdkLdapConfig,cipecrArray);
        if (iRet != 0) {
            LogSDK.e("tup start ldap service call failed.iRet:" + iRet);
            return false;
        }
        
        /** 调试ldap stack log */
        String strLogSavePath = getLogSvaePath();
        // A failure to set up stack logging is only logged and init goes on. getLogLevel and
        // getMaxSizeKB supply 0 and 5120 when their setters were never called.
        int iRet2 = tupLdapStackManager.LdapSetLogPara(1, getLogLevel(), getMaxSizeKB(),
                strLogSavePath, 0);
        if (iRet2 != 0) {
            LogSDK.e("start ldap stack log fail.");
        }
        
        // New lists and maps are created on every init, because uninit sets them to null, and they
        // must exist before any callback or refresh uses them.
        searchResultContactList = new ArrayList<PersonalContact>(0);
        updateResultContactList = new ArrayList<PersonalContact>(0);
        parseTEContactList = new ArrayList<PersonalContact>(0);
        ldapSearchResultContact = new LdapSearchResultContact();
        
        searchSeqMap = new HashMap<Byte, Integer>(0);
        dnSearchSeqNoMap = new HashMap<Integer, List<Integer>>(0);
        bIsInit = true;
        // Called after bIsInit is set, because the timer's first run is immediate and
        // ldapSearchByDN refuses to search while bIsInit is false.
        processSynLocalContactFromLdap();
        LogSDK.i("Ldap Manager init successly.");
        return true;
    }
    /**
     * 获取ldap参数配置
     * @param defalutBaseDN
     * @param ipAddresses
     * @param userName
     * @param userPass
     */
    public TupLdapAdaptConfig getTLAConfig(String defalutBaseDN,String ipAddresses,String userName,
            String userPass){
        // ldap 服务器的地址
        if (!parseLdapIpAddressesToDetect(ipAddresses)) {
            LogSDK.e("there is no available ipAddress.");
            return null;
    	}
        // Built only after parsing, so setIpNum gets the number of entries actually kept in
        // ipAddressesList.
        TupLdapAdaptConfig sdkLdapConfig = new TupLdapAdaptConfig();
        sdkLdapConfig.setIpNum(ipAddressesList.size());
        LogSDK.i("ipAddressesList: " + ipAddressesList.size());
        // 超时时间6秒
        sdkLdapConfig.setTimeOut(6);
        sdkLdapConfig.setAddrsToDetect(ipAddressesList);
        // DN
        sdkLdapConfig.setLdapBaseDn(defalutBaseDN);

        sdkLdapConfig.setLdapUserName(userName);

        sdkLdapConfig.setLdapUserPass(userPass);

        sdkLdapConfig.setUcLdapAuthType(1);
        // The limit of 50 matches the page size ldapSearchByKey uses and the limit it passes to
        // LdapConfigModify.
        sdkLdapConfig.setUsMaxSearchNum(50);
        sdkLdapConfig.setUcLdapWaitTime(30);

        sdkLdapConfig.setSslVer(24);
        sdkLdapConfig.setSslTimeout(15);
        // Firewall modes 0 and 1 select socket type 1; any other mode, including the default 3,
        // selects 0. parseLdapIpAddressesToDetect applies the same test when it turns SSL off and
        // remaps ports.
        if (0 == fireWallMode || 1 == fireWallMode) {
            sdkLdapConfig.setSocketType(1);
        } else {
            sdkLdapConfig.setSocketType(0);
        }
        // 搜索属性
        if(ConfigSDK.getIns().isShenZhenGongAn()){
            // When isShenZhenGongAn() is true, this list also requests ou, which
            // setTEcontactBaseInfo copies into the department name.
            searchAttrlList = "cn displayname mail telephoneNumber mobile postalAddress uid " 
                    + "EntryUuid ou " + "TPh323IdentitydialedDigitsM TPh323IdentitytransportIDM " 
                    + "h323IdentitydialedDigits h323IdentityURL-ID h323IdentitytransportID " 
                    + "h320IdentityCC h320IdentityNDC h320IdentitySN " 
                    + "TPSIPIdentitySIPURIM TPSIPIdentityAddressM " 
                    + "SIPIdentitySIPURI SIPIdentityAddress " 
                    + "CTSIPIdentitydialedDigits VCCIdentityNumber " 
                    + "msRTCSIP-Line msRTCSIP-PrimaryUserAddress " 
                    + "E14E1IdentityNumber TPtype";
        } else {
            searchAttrlList = "cn displayname mail telephoneNumber mobile " 
                    + "postalAddress uid " 
                    + "EntryUuid " 
                    + "TPh323IdentitydialedDigitsM TPh323IdentitytransportIDM " 
                    + "h323IdentitydialedDigits h323IdentityURL-ID h323IdentitytransportID " 
                    + "h320IdentityCC h320IdentityNDC h320IdentitySN " 
                    + "TPSIPIdentitySIPURIM TPSIPIdentityAddressM " 
                    + "SIPIdentitySIPURI SIPIdentityAddress " 
                    + "CTSIPIdentitydialedDigits VCCIdentityNumber " 
                    + "msRTCSIP-Line msRTCSIP-PrimaryUserAddress " 
                    + "E14E1IdentityNumber TPtype";
        }
        
        // Also kept in searchAttrlList, because ldapSearchByKey passes it again to
        // LdapConfigModify when it changes the base DN.
        sdkLdapConfig.setSearchAttrlList(searchAttrlList);
        
        LogSDK.i("ldap config(DN): " + defalutBaseDN);
        LogSDK.i("ldap config(UserName): " + userName);
        LogSDK.i("ldap config(MaxSearchNum): " + 50);
        LogSDK.i("ldap config(SocketType): " + sdkLdapConfig.getSocketType());
        // Stored only once a config has been built, so a call that fails on an empty address
        // string keeps the previous base DN.
        this.defaultBaseDN = defalutBaseDN;
        return sdkLdapConfig;
    }
    /**
     * 客户端通知ldap参数配置
     * @param defaultBaseDN
     * @param ipAddresses
     * @param userName
     * @param userPass
     */
    public void setLdapConfigParam(String defaultBaseDN, String ipAddresses, String userName,
            String userPass){
        // Resets the address state before parsing the new string. The running service is only
        // reconfigured, not restarted, and tupLdapAdaptInterface must already have been created by
        // init.
        clearData();
        TupLdapAdaptConfig tlaConfig = getTLAConfig(defaultBaseDN, ipAddresses, userName,
                userPass);
        if (tlaConfig == null) {
            return;
        }
        tupLdapAdaptInterface.LdapDisasterRecoveryConfig(tlaConfig);
    }
    
    private boolean parseLdapIpAddressesToDetect(String originAddress) {
        if (StringUtil.isStringEmpty(originAddress)) {
            LogSDK.e("originAddress is null.");
            return false;
        }
        LogSDK.d("parseLdapIpAddressesToDetect : originAddress" + originAddress);
        ipAddressesList.clear();
        String[] addrs = originAddress.split(";");
        // Entries after the eighth are ignored. iAddrIsSSL is sized to that cap, so index i always
        // stays inside it.
        int iValidNum = MULTI_IP_NUM;
        int[] iAddrIsSSL = new int[MULTI_IP_NUM];
        String strAddrPort = null;
        if (addrs.length <= MULTI_IP_NUM) {
            iValidNum = addrs.length;
        }
        String strIPAddr = null;
        for (int i = 0; i < iValidNum; i++) {
            try {
                String[] addrSplitArray = addrs[i].split("://");
                if (addrSplitArray.length < 2) {
                    LogSDK.d("the ipAddress is inValid.");
                } else {
                    // Only the ldap scheme, in any letter case, means plain LDAP; every other
                    // scheme text is treated as SSL.
                    if ("LDAP".equals(addrSplitArray[0].toUpperCase())) {
                        iAddrIsSSL[i] = 0;
                    } else {
                        iAddrIsSSL[i] = 1;
                    }
                    strIPAddr = addrSplitArray[1];
                    
                    if (0 == iAddrIsSSL[i]) {
                        strAddrPort = LDAP_IP_ADDRESS_PORT;
                    } else {
                        strAddrPort = LDAPS_IP_ADDRESS_PORT;
                    }
                    
                    // Bracketed form: the host is the text between '[' and ']'. A port is taken
                    // only when characters follow ']', and the ':' right after it is skipped; a
                    // trailing ']' keeps the scheme's default port.
                    if (addrSplitArray[1].contains("]")) {
                        int iIndex = addrSplitArray[1].indexOf("]");
                        strIPAddr = addrSplitArray[1].substring(1, iIndex);
                        if (iIndex < (addrSplitArray[1].length() - 1)) {
                            strAddrPort = addrSplitArray[1].substring(iIndex + 2,
                                    addrSplitArray[1].length());
                        }
                    } else if (addrSplitArray[1].contains(":")) {
                        // Unbracketed form: the entry is split at the first ':'. The host is the
                        // text before it and the port is all the text after it.
                        int iIndex = addrSplitArray[1].indexOf(":");
                        strIPAddr = addrSplitArray[1].substring(0, iIndex);
                        strAddrPort = addrSplitArray[1].substring(iIndex + 1,
                                addrSplitArray[1].length());
                    }
                    tupIpAddress = new TupIpAddress();
                    tupIpAddress.setIpAddr(strIPAddr);
                    // 转为整型
                    
                    int iPort = new Integer(strAddrPort);
                    tupIpAddress.setPort(iPort);
                    
                    // In firewall modes 0 and 1, SSL is turned off and the port is rounded down to
                    // its thousand, with 389 added. For example, 636 becomes 389, 1389 stays 1389
                    // and 2636 becomes 2389.
                    if (0 == fireWallMode || 1 == fireWallMode) {
                        tupIpAddress.setIsUseSSL(0);
                        // 防火墙端口
                        tupIpAddress.setPort(iPort / 1000 * 1000 + 389);
                    } else {
                        tupIpAddress.setIsUseSSL(iAddrIsSSL[i]);
                        
                    }
                    ipAddressesList.add(tupIpAddress);
                    LogSDK.i("tupIpAddress(Ip): " + tupIpAddress.getIpAddr());
                    LogSDK.i("tupIpAddress(Port): " + tupIpAddress.getPort());
                    LogSDK.i("tupIpAddress(IsUseSSL): " + tupIpAddress.getIsUseSSL());
                    
                }
            } catch (Exception e) {
                LogSDK.d("ldap address format error:" + i);
            }
            
        }
        return true;
    }
    
    /**
     * Resets only the address state; the search lists, maps and bIsInit are left as they are.
     */
    public void clearData() {
        tupIpDetectManager = null;
        ipAddressesList.clear();
    }
    
    /**
     * bIsInit is cleared under both search locks, in the same order as the callback, so that no
     * later callback or detect outcome is processed and no new search passes its bIsInit check.
     * Returns false only when the service will not stop; in that case the lists and maps are kept.
     */
    public boolean uninit() {
        LogSDK.i("Ldap Manager uninit enter.");
        synchronized (LOCK_KEY_SEARCH) {
            synchronized (LOCK_DN_SEARCH) {
                if (!bIsInit) {
                    return true;
                }else{
                    LogSDK.d("Ldap Manager inited, uniniting.");
                }
                bIsInit = false;
            }
        }
        
        // Any exception after bIsInit has been cleared is only logged; the native references below
        // are still dropped and true is returned.
        try {
            // Pending searches are completed before the maps and lists are set to null, because
            // onSearchCompleted reads them. A keyword search in flight therefore still reaches the
            // listeners with the results gathered so far.
            if (null != searchSeqMap.get(SEARCH_TYPE.KEY)) {
                LogSDK.i("ldap uninit, notify key search fail. SeqNo: "
                        + String.valueOf(searchSeqMap.get(SEARCH_TYPE.KEY)));
                onSearchCompleted(searchSeqMap.get(SEARCH_TYPE.KEY), false);
            }
            if (null != searchSeqMap.get(SEARCH_TYPE.DN)) {
                LogSDK.i("ldap uninit, notify DN search fail. SeqNo: "
                        + String.valueOf(searchSeqMap.get(SEARCH_TYPE.DN)));
                onSearchCompleted(searchSeqMap.get(SEARCH_TYPE.DN), false);
            }
            
            int iRet = tupLdapAdaptInterface.LdapDisasterRecoveryServiceStop();
            if (iRet != 0) {
                LogSDK.i("tupLdapAdaptInterface stop Ldap Service failed.");
                LogSDK.d("tupLdapAdaptInterface uninit leave.");
                return false;
            }
            // jniUninit runs only after the service has stopped.
            tupLdapStackManager.jniUninit();
            synchronized (LOCK_SEARCH_RESULT) {
                if (null != searchResultContactList) {
                    searchResultContactList.clear();
                    searchResultContactList = null;
                }
            }
            
            synchronized (LOCK_UPDATE_RESULT) {
                if (null != updateResultContactList) {
                    updateResultContactList.clear();
                    updateResultContactList = null;
                }
            }
            
            ldapSearchResultContact = null;
            searchSeqMap = null;
            dnSearchSeqNoMap = null;
            // Stops the 24-hour refresh; a later init creates a new timer.
            if (null != synLocalContactTimer) {
                synLocalContactTimer.shutdown();
                synLocalContactTimer = null;
            }
            LogSDK.i("Ldap Manager uninit successly.");
        } catch (Exception e) {
            LogSDK.e("Ldap Manager uninit error.");
        }
        tupLdapStackManager = null;
        tupIpDetectManager = null;
        tupLdapAdaptInterface = null;
        ipAddressesList.clear();
        LogSDK.d("Ldap Manager uninit leave.");
        return true;
    }
    
    /**
     * 每24小时从ldap更新一次本地的ldap联系人数据
     */
    private void processSynLocalContactFromLdap() {
        // Any previous timer is shut down first, so that two refresh schedules never run side by
        // side.
        if (null != synLocalContactTimer) {
            synLocalContactTimer.shutdown();
            synLocalContactTimer = null;
        }
        // A single thread means refresh runs never overlap one another. A delay of 0 makes the
        // first refresh start right away on that thread.
        synLocalContactTimer = Executors.newScheduledThreadPool(1);
        synLocalContactTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synLocalContactFromLdap();
            }
        }, 0, 24, TimeUnit.HOURS);
    }
    
    /**
     * 收集本地ldap联系人的UUID，按DN搜索更新这些联系人
     */
    private void synLocalContactFromLdap() {
        // Every stored contact with a non-empty definition is treated as an LDAP entry. The
        // definition is the entryUUID, possibly followed by '$$' and a protocol, so the part
        // before '$$' is taken: 'abc$$sip' and 'abc$$h320' both give 'abc', which is added once.
        List<PersonalContact> all = DataManager.getIns().getContacts();
        String uuid = null;
        int index = -1;
        List<String> needUpdateList = new ArrayList<String>(0);
        for (PersonalContact contact : all) {
            if (null != contact && !StringUtil.isStringEmpty(contact.getDefinition())) {
                if (contact.getDefinition().contains("$$")) {
                    index = contact.getDefinition().indexOf("$$");
                    uuid = contact.getDefinition().substring(0, index);
                } else {
                    uuid = contact.getDefinition();
                }
                if (!needUpdateList.contains(uuid)) {
                    needUpdateList.add(uuid);
                }
            }
        }
        // With no UUIDs there is nothing to refresh, so no DN search is issued.
        if (needUpdateList.size() == 0) {
            LogSDK.i("ldap local has not ldap contact.");
            return;
        }
        ldapSearchByDN(needUpdateList);
    }
    
    /**
     * 注册LDAP事件监听
     * 
     * @param listener 监听器指针
     * @return 成功返回true；否则返回false
     * @see #unregLdapEventListen(TupLdapContactNotify)
     */
    public boolean regLdapEventListen(TupLdapContactNotify listener) {
        LogSDK.d("regLdapEventListen enter. " + listener);
        if (null == listener) {
            LogSDK.e("listener:" + listener + "isInit:" + bIsInit);
            LogSDK.d("regLdapEventListen leave.");
            return false;
        }
        
        synchronized (LOCK_LDAP_LISTENER) {
            // indexOf compares with equals, so registering the same listener twice keeps one
            // entry, and that listener is notified once per completed search.
            if (ldapListenerList.indexOf(listener) < 0) {
                ldapListenerList.add(listener);
            }
        }
        
        LogSDK.d("regLdapEventListen leave. size: " + ldapListenerList.size());
        return true;
    }
    
    /**
     * 解除LDAP事件监听
     * 
     * @param listener 监听器指针
     * @see #regLdapEventListen(TupLdapContactNotify)
     */
    public boolean unregLdapEventListen(TupLdapContactNotify listener) {
        LogSDK.d("unregLdapEventListen enter. " + listener);
        if (null == listener) {
            LogSDK.e("listener:" + listener + "isInit:" + bIsInit);
            LogSDK.d("unregLdapEventListen leave.");
            return false;
        }
        
        synchronized (LOCK_LDAP_LISTENER) {
            // Removing a listener that was never registered leaves the list unchanged and still
            // returns true.
            ldapListenerList.remove(listener);
        }
        
        LogSDK.d("unregLdapEventListen leave. size: " + ldapListenerList.size());
        return true;
    }
    
    /**
     * LDAP的回调事件。
     */
    @Override
    public void onTupLdapCallBack(TupResultValue tupResultValue) {
        LogSDK.i("onTupLdapCallBack enter.");
        // Both search locks are held while one row is parsed. A new keyword or DN search therefore
        // cannot change searchSeqMap or the result lists halfway through a row, and uninit cannot
        // set them to null in the meantime.
        synchronized (LOCK_KEY_SEARCH) {
            synchronized (LOCK_DN_SEARCH) {
                if (!bIsInit) {
                    LogSDK.w("ldap manager has not inited.");
                    return;
                }
                if (null == tupResultValue) {
                    LogSDK.e("LdapCallback tupResultValue is null.");
                    LogSDK.i("onTupLdapCallBack leave.");
                    return;
                }
                processParseLdapSearchResult(tupResultValue);
            }
        }
    }
    
    /**
     * 判断本次搜索的是否是最后一次关键字搜索
     * 
     * @param iSeqNo
     */
    private boolean isLastKeySearch(int iSeqNo) {
        // False when no keyword search is pending, since onSearchCompleted removes the KEY entry;
        // rows that arrive late for a finished search are then dropped.
        if (null == searchSeqMap.get(SEARCH_TYPE.KEY)) {
            return false;
        }
        if (iSeqNo == searchSeqMap.get(SEARCH_TYPE.KEY)) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断本次搜索的是否是最后一次DN搜索
     * 
     * @param iSeqNo
     */
    private boolean isLastDNSearch(int iSeqNo) {
        // Matches only the final sub-search number of the latest refresh. Earlier sub-searches are
        // accepted by isValidDNSearch but do not complete the refresh.
        if (null == searchSeqMap.get(SEARCH_TYPE.DN)) {
            return false;
        }
        if (iSeqNo == searchSeqMap.get(SEARCH_TYPE.DN)) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断本次搜索的是否是最新下发的多个子sequece中的一个（搜索数量太多，分片搜索）
     * 
     * @param iSeqNo
     */
    private boolean isValidDNSearch(int iSeqNo) {
        // Accepts the final sub-search number and any number stored under it in dnSearchSeqNoMap.
        // For example, a refresh sent as 7, 8 and 9 stores DN=9 and {9:[7,8,9]}, so rows tagged 7,
        // 8 or 9 are all accepted.
        if (null == searchSeqMap.get(SEARCH_TYPE.DN)) {
            return false;
        }
        if (iSeqNo == searchSeqMap.get(SEARCH_TYPE.DN)) {
            return true;
        }
        List<Integer> subSeqList = dnSearchSeqNoMap.get(searchSeqMap.get(SEARCH_TYPE.DN));
        if (null != subSeqList) {
            if (subSeqList.contains(iSeqNo)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Flag 1 rows each carry one attribute of the entry numbered ulIndex, and a flag 0 row ends
     * the search with a code in ulCode. Rows whose number belongs to neither the current keyword
     * search nor the current refresh are ignored, so results of superseded searches never reach
     * the lists.
     */
    private void processParseLdapSearchResult(TupResultValue tupResultValue) {
        LogSDK.i("processParseLdapSearchResult enter.");
        int seqNo = tupResultValue.getUlSeqNo();
        boolean bIsValidSearch = isValidDNSearch(seqNo);
        if (!isLastKeySearch(seqNo) && !bIsValidSearch) {
            LogSDK.d("this result is without avail.");
            return;
        }
        
        int iFlag = tupResultValue.getUlFlag();
        // End of search: 23 is handled as success, 18 as still waiting, 16 and 17 as a TLS or
        // connection failure that starts address detection, and any other code as failure.
        // Whatever the code, the per-entry state is reset afterwards.
        if (0 == iFlag) {
            LogSDK.i("search over.");
            
            int iCode = tupResultValue.getUlCode();
            if (23 == iCode) {
                LogSDK.i("ldap search sucess.");
                // Flushes the last entry, because an entry is otherwise flushed only when the next
                // index shows up.
                if (0 == parseTEContactList.size()) {
                    ldap2TEContact(ldapSearchResultContact, parseTEContactList);
                    addContactToCache(parseTEContactList, seqNo);
                }
                // A non-empty cookie means more pages exist. onSearchCompleted reports isOver only
                // when it is empty, and ldapSearchByKey sends it back for the next page.
                strCookie = tupResultValue.getCookie();
                LogSDK.i("ldap search result cookie:" + strCookie);
                onSearchCompleted(seqNo, true);
                
            } else if (18 == iCode) {
                LogSDK.d("LDAP wait for server respont.");
                
            } else if (16 == iCode||17==iCode) {
                LogSDK.d("LDAP TLS FIAL OR CONNECT FAIL,start iplist detect,iCode:"+iCode);
                // Detection runs on its own thread and either sends the search again or reports it
                // as failed from there, so nothing is completed here.
                doLdapDisasterRecoveryDetect(seqNo);
            } else {
                strCookie = null;
                onSearchCompleted(seqNo, false);
                LogSDK.e("ldap search failed, error code: " + iCode);
            }
            iParsingContactIndex = -1;
            ldapSearchResultContact.clear();
            parseTEContactList.clear();
        } else if (1 == tupResultValue.getUlFlag()) {
            LogSDK.i("LdapParam.SEARCH_RESULT_FLAG.DATA");
            int iIndex = tupResultValue.getUlIndex();
            // A new index means the previous entry has all its attributes: it is converted and
            // cached, the accumulator is cleared, and this row starts the new entry. Rows of one
            // entry are expected together, since an interleaved index would flush a partial entry.
            if (iParsingContactIndex != iIndex) {
                if (0 == parseTEContactList.size()) {
                    ldap2TEContact(ldapSearchResultContact, parseTEContactList);
                    addContactToCache(parseTEContactList, seqNo);
                }
                ldapSearchResultContact.clear();
                parseTEContactList.clear();
                iParsingContactIndex = iIndex;
            }
            parseLdapAtrribute(tupResultValue, ldapSearchResultContact);
        } else {
            LogSDK.e("ldap result other flag, ulFlag: " + tupResultValue.getUlFlag());
        }
        LogSDK.i("processParseLdapSearchResult leave.");
    }
    
    /**
     * Keeps only contacts whose isValidContact() is true and appends them to the keyword list or
     * the refresh list, chosen by the sequence number; the keyword check comes first. A number
     * that matches neither adds nothing.
     */
    private void addContactToCache(List<PersonalContact> tecontactList, int seqNo) {
        if (null == tecontactList || 0 == tecontactList.size()) {
            return;
        }
        List<PersonalContact> validContactList = new ArrayList<PersonalContact>(0);
        for (int i = 0; i < tecontactList.size(); i++) {
            if (tecontactList.get(i).isValidContact()) {
                validContactList.add(tecontactList.get(i));
            }
        }
        if (0 == validContactList.size()) {
            return;
        }
        if (isLastKeySearch(seqNo)) {
            synchronized (LOCK_SEARCH_RESULT) {
                searchResultContactList.addAll(validContactList);
            }
        } else if (isValidDNSearch(seqNo)) {
            synchronized (LOCK_UPDATE_RESULT) {
                updateResultContactList.addAll(validContactList);
            }
        }
        
    }

    /**
     * Turns one gathered entry into contacts; eType holds whichever family the last typed
     * attribute set. For 1001 to 1003, the mask from getResultContactType (1 SIP, 2 H.323, 4
     * H.320) chooses the call type, and each extra protocol gets its own contact whose definition
     * ends in $$sip, $$h323 or $$h320. For example, mask 5 with SIP 1000 and ISDN 1000 gives a SIP
     * contact (type 6) and an H.320 contact named name_ISDN (type 0).
     */
    private void ldap2TEContact(LdapSearchResultContact ldapSearchResultContact,
            List<PersonalContact> parseTEContactList) {
        if (null == ldapSearchResultContact || null == parseTEContactList) {
            return;
        }
        // The base contact is added first, so it always comes first in the list; the catch-all
        // branch below removes it again.
        PersonalContact tePersonalContact = new PersonalContact();
        setTEcontactBaseInfo(ldapSearchResultContact, tePersonalContact);
        parseTEContactList.add(tePersonalContact);
        
        switch (ldapSearchResultContact.geteType()) {
            case 1001:
            case 1002:
            case 1003:
                // obtainLdapSipContactNum also sets numberPrefix, so it must run before
                // setNumberPrefix below. The prefix goes only on this base contact, not on the
                // extra protocol contacts.
                String strSipNum = obtainLdapSipContactNum(ldapSearchResultContact);
                String strH323Num = obtainLdapH323ContactNum(ldapSearchResultContact);
                String strH320Num = obtainLdapH320ContactNum(ldapSearchResultContact);
                tePersonalContact.setNumberPrefix(numberPrefix);
                if (1 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strSipNum);
                    tePersonalContact.setCallType(6);
                } else if (2 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strH323Num);
                    tePersonalContact.setCallType(3);
                } else if (4 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strH320Num);
                    tePersonalContact.setCallType(0);
                } else if (3 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strSipNum);
                    if (null != strSipNum && strSipNum.equals(strH323Num)) {
                        tePersonalContact.setCallType(7);
                    } else {
                        tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID()
                                + "$$" + "sip");
                        tePersonalContact.setCallType(6);
                        PersonalContact tePersonalSipContact = new PersonalContact();
                        setH323ContactInfo(ldapSearchResultContact, tePersonalSipContact, strH323Num);
                        parseTEContactList.add(tePersonalSipContact);
                    }
                } else if (5 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strSipNum);
                    tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID() + "$$"
                            + "sip");
                    tePersonalContact.setCallType(6);
                    PersonalContact tePersonalH320Contact = new PersonalContact();
                    setH320ContactInfo(ldapSearchResultContact, tePersonalH320Contact, strH320Num);
                    if (null != strSipNum && strSipNum.equals(strH320Num)) {
                        tePersonalH320Contact.setName(tePersonalH320Contact.getName() + "_ISDN");
                    }
                    parseTEContactList.add(tePersonalH320Contact);
                } else if (6 == ldapSearchResultContact.getResultContactType()) {
                    tePersonalContact.setNumberOne(strH323Num);
                    tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID() + "$$"
                            + "h323");
                    tePersonalContact.setCallType(3);
                    PersonalContact tePersonalH320Contact = new PersonalContact();
                    setH320ContactInfo(ldapSearchResultContact, tePersonalH320Contact, strH320Num);
                    if (null != strH323Num && strH323Num.equals(strH320Num)) {
                        tePersonalH320Contact.setName(tePersonalH320Contact.getName() + "_ISDN");
                    }
                    parseTEContactList.add(tePersonalH320Contact);
                } else if (7 == ldapSearchResultContact.getResultContactType()) {
                    if (null != strSipNum && strSipNum.equals(strH323Num)) {
                        tePersonalContact.setNumberOne(strSipNum);
                        tePersonalContact.setCallType(7);
                        PersonalContact tePersonalSipContact = new PersonalContact();
                        setH320ContactInfo(ldapSearchResultContact, tePersonalSipContact, strH320Num);
                        if (null != strH323Num && strH323Num.equals(strH320Num)) {
                            tePersonalSipContact.setName(tePersonalSipContact.getName() + "_ISDN");
                        }
                        parseTEContactList.add(tePersonalSipContact);
                    } else {
                        tePersonalContact.setNumberOne(strSipNum);
                        tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID()
                                + "$$" + "sip");
                        tePersonalContact.setCallType(6);
                        PersonalContact tePersonalSipContact = new PersonalContact();
                        setH323ContactInfo(ldapSearchResultContact, tePersonalSipContact, strH323Num);
                        parseTEContactList.add(tePersonalSipContact);
                        
                        PersonalContact tePersonalH320Contact = new PersonalContact();
                        setH320ContactInfo(ldapSearchResultContact, tePersonalH320Contact, strH320Num);
                        if ((null != strH323Num && strH323Num.equals(strH320Num))
                                || (null != strSipNum && strSipNum.equals(strH320Num))) {
                            tePersonalH320Contact.setName(tePersonalH320Contact.getName() + "_ISDN");
                        }
                        parseTEContactList.add(tePersonalH320Contact);
                    }
                    
                } else {
                    // Any other mask, such as 0, discards the base contact as well, so the entry
                    // yields no contacts at all.
                    parseTEContactList.clear();
                    LogSDK.e("ldapSearchResultContact has no valid number");
                    return;
                }
                break;
            // Types 1004 to 1006 each use a single number with call type 6. 1006 prefers
            // msRTCSIP-Line and falls back to the primary user address, which parseLdapAtrribute
            // has already stripped of 'sip:'.
            case 1004:
                String ctSipNum = ldapSearchResultContact.getCTSIPIdentitydialedDigits();
                tePersonalContact.setNumberOne(ctSipNum);
                tePersonalContact.setCallType(6);
                break;
            case 1005:
                String vccSipNum = ldapSearchResultContact.getVCCIdentityNumber();
                tePersonalContact.setNumberOne(vccSipNum);
                tePersonalContact.setCallType(6);
                break;
            case 1006:
                if (StringUtil.isNotEmpty(ldapSearchResultContact.getLyncUCmsRTCSIPLine())) {
                    tePersonalContact.setNumberOne(ldapSearchResultContact.getLyncUCmsRTCSIPLine());
                } else {
                    tePersonalContact.setNumberOne(ldapSearchResultContact
                            .getLyncmsRTCSIPPrimaryUserAddress());
                }
                tePersonalContact.setCallType(6);
                break;
            // 1007 and 1008 come from TPType values 6 and 7; both use the E14E1 number and differ
            // only in call type, 2 and 5.
            case 1007:
                tePersonalContact.setNumberOne(ldapSearchResultContact.getE14E1IdentityNumber());
                tePersonalContact.setCallType(2);
                break;
            case 1008:
                tePersonalContact.setNumberOne(ldapSearchResultContact.getE14E1IdentityNumber());
                tePersonalContact.setCallType(5);
                break;
            
            // Any other eType keeps the base contact without a number; addContactToCache then
            // decides through isValidContact whether it is kept.
            default:
                break;
        }
    }
    
    /**
     * Gives an extra contact the same base fields, then overwrites its definition with the $$h323
     * suffix so that synLocalContactFromLdap can still recover the UUID from it.
     */
    private void setH323ContactInfo(LdapSearchResultContact ldapSearchResultContact,
            PersonalContact tePersonalContact, String strH323Num) {
        if (null == ldapSearchResultContact || null == tePersonalContact) {
            LogSDK.e("ldapSearchResultContact:" + ldapSearchResultContact + ",personalContact:"
                    + tePersonalContact);
            return;
        }
        setTEcontactBaseInfo(ldapSearchResultContact, tePersonalContact);
        tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID() + "$$" + "h323");
        tePersonalContact.setNumberOne(strH323Num);
        tePersonalContact.setCallType(3);
    }
    
    /**
     * Same as setH323ContactInfo, but with the $$h320 suffix and call type 0.
     */
    private void setH320ContactInfo(LdapSearchResultContact ldapSearchResultContact,
            PersonalContact tePersonalContact, String strH320Num) {
        if (null == ldapSearchResultContact || null == tePersonalContact) {
            LogSDK.e("ldapSearchResultContact:" + ldapSearchResultContact + ",personalContact:"
                    + tePersonalContact);
            return;
        }
        setTEcontactBaseInfo(ldapSearchResultContact, tePersonalContact);
        tePersonalContact.setDefinition(ldapSearchResultContact.getEntryUUID() + "$$" + "h320");
        tePersonalContact.setNumberOne(strH320Num);
        tePersonalContact.setCallType(0);
    }
    
    /**
     * Reads from the field this.ldapSearchResultContact rather than from contact; in every call
     * from this class both are the same object. The name is displayName, or cn when displayName is
     * empty.
     */
    private void setTEcontactBaseInfo(LdapSearchResultContact contact,
            PersonalContact personalContact) {
        if (null == personalContact || null == this.ldapSearchResultContact) {
            LogSDK.e("personalContact:" + personalContact + ",ldapSearchResultContact:"
                    + ldapSearchResultContact);
            return;
        }
        if (StringUtil.isNotEmpty(this.ldapSearchResultContact.getDisplayName())) {
            personalContact.setName(this.ldapSearchResultContact.getDisplayName());
        } else {
            personalContact.setName(this.ldapSearchResultContact.getCn());
        }
        
        personalContact.setEmail(this.ldapSearchResultContact.getMail());
        personalContact.setMobilePhone(this.ldapSearchResultContact.getMobile());
        personalContact.setOfficePhone(this.ldapSearchResultContact.getTelephoneNumber());
        personalContact.setAddress(this.ldapSearchResultContact.getPostalAddress());
        // Plain UUID here; ldap2TEContact and the per-protocol helpers may overwrite it with a
        // '$$' suffix afterwards.
        personalContact.setDefinition(this.ldapSearchResultContact.getEntryUUID());
        
        personalContact.setPersonalContactUid(ldapSearchResultContact.getUid());
        personalContact.setPersonalContactCn(ldapSearchResultContact.getCn());
        personalContact.setDepartmentName(ldapSearchResultContact.getOu());
        personalContact.setEnterprise(true);
    }
    
    /**
     * Takes the first non-empty value of the four SIP attributes in the order shown, ending with
     * SIPIdentityAddress even when that is empty. A leading 'sip:' is cut off and recorded in
     * numberPrefix: 'sip:1000@host' returns '1000@host' with prefix 'sip:', and anything else
     * leaves the prefix empty.
     */
    private String obtainLdapSipContactNum(LdapSearchResultContact contact) {
        String strSipContact = null;
        if (StringUtil.isNotEmpty(ldapSearchResultContact.getTPSIPIdentitySIPURIM())) {
            strSipContact = ldapSearchResultContact.getTPSIPIdentitySIPURIM();
        } else if (StringUtil.isNotEmpty(ldapSearchResultContact.getTPSIPIdentityAddressM())) {
            strSipContact = ldapSearchResultContact.getTPSIPIdentityAddressM();
        } else if (StringUtil.isNotEmpty(ldapSearchResultContact.getSIPIdentitySIPURI())) {
            strSipContact = ldapSearchResultContact.getSIPIdentitySIPURI();
        } else {
            strSipContact = ldapSearchResultContact.getSIPIdentityAddress();
        }
        if (null != strSipContact && strSipContact.startsWith("sip:")) {
            numberPrefix = "sip:";
            strSipContact = strSipContact.substring(
                    strSipContact.indexOf(":") + 1, strSipContact.length());
        } else {
            numberPrefix = "";
        }
        return strSipContact;
    }
    
    /**
     * Takes the first non-empty value of five H.323 attributes, falling back to transportID;
     * unlike the SIP lookup it does no prefix handling.
     */
    private String obtainLdapH323ContactNum(LdapSearchResultContact contact) {
        String strH323Contact = null;
        if (StringUtil.isNotEmpty(ldapSearchResultContact.getTPh323IdentitydialedDigitsM())) {
            strH323Contact = ldapSearchResultContact.getTPh323IdentitydialedDigitsM();
        } else if (StringUtil.isNotEmpty(ldapSearchResultContact.getTPh323IdentitytransportIDM())) {
            strH323Contact = ldapSearchResultContact.getTPh323IdentitytransportIDM();
        } else if (StringUtil.isNotEmpty(ldapSearchResultContact.getH323IdentitydialedDigits())) {
            strH323Contact = ldapSearchResultContact.getH323IdentitydialedDigits();
        } else if (StringUtil.isNotEmpty(ldapSearchResultContact.getH323IdentityURLID())) {
            strH323Contact = ldapSearchResultContact.getH323IdentityURLID();
        } else {
            strH323Contact = ldapSearchResultContact.getH323IdentitytransportID();
        }
        return strH323Contact;
    }
    
    /**
     * Joins the country code, area code and subscriber number through
     * AnalysisUtil.combinateISDNNum; any of them is null when its attribute was not received.
     */
    private String obtainLdapH320ContactNum(LdapSearchResultContact contact) {
        return AnalysisUtil.combinateISDNNum(ldapSearchResultContact.getH320IdentityCC(),
                ldapSearchResultContact.getH320IdentityNDC(),
                ldapSearchResultContact.getH320IdentitySN());
    }
    
    /**
     * Copies one attribute/value pair into the accumulator. Number attributes also set eType and
     * OR a protocol bit into the result type, so an entry carrying SIPIdentitySIPURI and
     * h320IdentitySN ends with mask 5. Names are compared case-sensitively, and attributes not
     * listed here are ignored.
     */
    public void parseLdapAtrribute(TupResultValue tupResultValue,
            LdapSearchResultContact ldapSearchResultContact) {
        if (null == tupResultValue || null == ldapSearchResultContact
                || null == tupResultValue.getCaAttribute()) {
            LogSDK.e("tupResultValue:" + tupResultValue + ",ldapContact:" + ldapSearchResultContact);
            return;
        }
        String strAttribute = tupResultValue.getCaAttribute();
        if (strAttribute.equals("cn")) {
            ldapSearchResultContact.setCn(tupResultValue.getCaValue());
        } else if (strAttribute.equals("displayName")) {
            ldapSearchResultContact.setDisplayName(tupResultValue.getCaValue());
        } else if (strAttribute.equals("mail")) {
            ldapSearchResultContact.setMail(tupResultValue.getCaValue());
        } else if (strAttribute.equals("telephoneNumber")) {
            ldapSearchResultContact.setTelephoneNumber(tupResultValue.getCaValue());
        } else if (strAttribute.equals("mobile")) {
            ldapSearchResultContact.setMobile(tupResultValue.getCaValue());
        } else if (strAttribute.equals("postalAddress")) {
            ldapSearchResultContact.setPostalAddress(tupResultValue.getCaValue());
        } else if (strAttribute.equals("EntryUuid")) {
            ldapSearchResultContact.setEntryUUID(tupResultValue.getCaValue());
        } else if (strAttribute.equals("uid")) {
            LogSDK.i("ldapContact setUid");
            ldapSearchResultContact.setUid(tupResultValue.getCaValue());
        } else if (strAttribute.equals("TPh323IdentitydialedDigitsM")) {
            ldapSearchResultContact.setTPh323IdentitydialedDigitsM(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1002);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 2);
        } else if (strAttribute.equals("TPh323IdentitytransportIDM")) {
            ldapSearchResultContact.setTPh323IdentitytransportIDM(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1002);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 2);
        } else if (strAttribute.equals("h323IdentitydialedDigits")) {
            ldapSearchResultContact.setH323IdentitydialedDigits(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1002);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 2);
        } else if (strAttribute.equals("h323IdentityURL-ID")) {
            ldapSearchResultContact.setH323IdentityURLID(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1002);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 2);
        } else if (strAttribute.equals("h323IdentitytransportID")) {
            ldapSearchResultContact.setH323IdentitytransportID(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1002);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 2);
        } else if (strAttribute.equals("h320IdentityCC")) {
            // The country and area codes set no type; only the subscriber number marks the entry
            // as H.320.
            ldapSearchResultContact.setH320IdentityCC(tupResultValue.getCaValue());
        } else if (strAttribute.equals("h320IdentityNDC")) {
            ldapSearchResultContact.setH320IdentityNDC(tupResultValue.getCaValue());
        } else if (strAttribute.equals("h320IdentitySN")) {
            ldapSearchResultContact.setH320IdentitySN(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1003);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 4);
        } else if (strAttribute.equals("TPSIPIdentitySIPURIM")) {
            ldapSearchResultContact.setTPSIPIdentitySIPURIM(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1001);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 1);
        } else if (strAttribute.equals("TPSIPIdentityAddressM")) {
            ldapSearchResultContact.setTPSIPIdentityAddressM(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1001);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 1);
        } else if (strAttribute.equals("SIPIdentitySIPURI")) {
            ldapSearchResultContact.setSIPIdentitySIPURI(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1001);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 1);
        } else if (strAttribute.equals("SIPIdentityAddress")) {
            ldapSearchResultContact.setSIPIdentityAddress(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1001);
            ldapSearchResultContact.setResultContactType(ldapSearchResultContact
                    .getResultContactType() | 1);
        } else if (strAttribute.equals("CTSIPIdentitydialedDigits")) {
            ldapSearchResultContact.setCTSIPIdentitydialedDigits(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1004);
        } else if (strAttribute.equals("VCCIdentityNumber")) {
            ldapSearchResultContact.setVCCIdentityNumber(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1005);
        } else if (strAttribute.equals("msRTCSIP-Line")) {
            ldapSearchResultContact.setLyncUCmsRTCSIPLine(tupResultValue.getCaValue());
            ldapSearchResultContact.seteType(1006);
        } else if (strAttribute.equals("msRTCSIP-PrimaryUserAddress")) {
            // 消息格式为"sip:100000@sip.example",需要去掉前缀"sip:"
            if (null != tupResultValue.getCaValue()
                    && tupResultValue.getCaValue().startsWith("sip:")) {
                // Keeps only the text between the first and second ':'; for example,
                // 'sip:1000@host' gives '1000@host'.
                String origNumber[] = tupResultValue.getCaValue().split(":");
                ldapSearchResultContact.setLyncmsRTCSIPPrimaryUserAddress(origNumber[1]);
            } else {
                ldapSearchResultContact.setLyncmsRTCSIPPrimaryUserAddress(tupResultValue
                        .getCaValue());
            }
            ldapSearchResultContact.seteType(1006);
        } else if (strAttribute.equals("E14E1IdentityNumber")) {
            ldapSearchResultContact.setE14E1IdentityNumber(tupResultValue.getCaValue());
        } else if (strAttribute.equals("TPType")) {
            // Only the values 6 and 7 change eType; any other value keeps the type set by earlier
            // attributes.
            if (null != tupResultValue.getCaValue() && tupResultValue.getCaValue().equals("6")) {
                ldapSearchResultContact.seteType(1007);
            } else if (null != tupResultValue.getCaValue()
                    && tupResultValue.getCaValue().equals("7")) {
                ldapSearchResultContact.seteType(1008);
            }
            LogSDK.i("ldapContact seteType is: " + ldapSearchResultContact.geteType());
        } else if (strAttribute.equals("ou")) {
            ldapSearchResultContact.setOu(tupResultValue.getCaValue());
        }
    }
    
    /**
     * Completes either the refresh or the keyword search named by iSeqNo and ignores other
     * numbers. isSuccess is only logged: listeners receive the results and isOver, not the flag.
     * The keyword branch gives each listener its own copy and then clears the shared list, so each
     * call reports only the rows gathered since the previous completion.
     */
    public void onSearchCompleted(int iSeqNo, boolean isSuccess) {
        if (!isLastDNSearch(iSeqNo) && !isLastKeySearch(iSeqNo)) {
            LogSDK.i("ldap search completed, but seqNo is not last DN or KEY: " + iSeqNo);
            return;
        }
        // Read before either branch; a null or empty cookie means no further page exists.
        boolean isOver = StringUtil.isStringEmpty(strCookie);
        if (isLastDNSearch(iSeqNo)) {
            List<PersonalContact> needUpdataContactList = new ArrayList<PersonalContact>();
            synchronized (LOCK_UPDATE_RESULT) {
                needUpdataContactList.addAll(updateResultContactList);
                updateResultContactList.clear();
            }
            // Removing the DN entry makes isValidDNSearch reject any late rows from this refresh's
            // sub-searches.
            searchSeqMap.remove(SEARCH_TYPE.DN);
            dnSearchSeqNoMap.clear();
            DataManager.getIns().synLocalContactFromLdap(needUpdataContactList);
        } else {
            synchronized (LOCK_LDAP_LISTENER) {
                LogSDK.d("ldapListenerList size: " + ldapListenerList.size());
                for (TupLdapContactNotify listener : ldapListenerList) {
                    LogSDK.d("notify key search listener " + listener);
                    if (null != listener) {
                        LogSDK.d("notifyLdapSearch result listener: " + listener + " iSeqNo: "
                                + iSeqNo + " isSuccess: " + isSuccess);
                        if (isLastKeySearch(iSeqNo)) {
                            List<PersonalContact> resultContactList = new ArrayList<PersonalContact>();
                            synchronized (LOCK_SEARCH_RESULT) {
                                // matchPresenceState is applied to the shared list under its lock
                                // before the copy, so every listener gets the same contacts.
                                DataManager.getIns().matchPresenceState(searchResultContactList);
                                resultContactList.addAll(searchResultContactList);
                            }
                            listener.onLdapSearchResult(iSeqNo, resultContactList, isOver);
                        } else {
                            LogSDK.w("onSearchComplete, search seqNo is without avail.");
                        }
                    }
                }
                // Cleared even when no listener is registered, so results never carry over into
                // the next search.
                synchronized (LOCK_SEARCH_RESULT) {
                    searchResultContactList.clear();
                }
                searchSeqMap.remove(SEARCH_TYPE.KEY);
            }
        }
        LogSDK.d("notifyContactChanged leave.");
    }
    
    /**
     * Paging state shared by both kinds of search. ldapSearchByKey sets the page size to 50 and
     * may set the sort attribute, ldapSearchByDN sets them back to 0 and null, and the detect
     * thread sends its retry with whatever they hold.
     */
    private String strSortAttr = null;
    private String strCookie = null;
    private int iPageSize = 0;
    
    /**
     * Returns the sequence number that listeners will see in onLdapSearchResult, or -1 when not
     * initialised, when the page is not new, or when the stack rejects the search. For example,
     * 'ab' page 0 followed by 'ab' page 1 continues with the saved cookie, but a second request
     * for 'ab' page 1 returns -1.
     */
    public int ldapSearchByKey(String strKeyWord, int iPageNo, List<String> bmcList) {
        LogSDK.d("ldapSearchByKey enter.");
        synchronized (LOCK_KEY_SEARCH) {
            LogSDK.d("ldap Search ORIGIN iPageNo:" + iPageNo);
            if (!bIsInit) {
                LogSDK.e("ldap Search fail, has not inited.");
                LogSDK.d("ldapSearchByKey leave.");
                return -1;
            }
            // Scope 14 by default; an empty keyword with isShenZhenGongAn() true uses 13 instead.
            tempOptScope = 14;
            
            boolean bIsMoreSearch = false;
            String strSearch = null;
            String[] arrKeyWord = null;
            if (StringUtil.isNotEmpty(strKeyWord)) {
                // Splits on runs of whitespace after trimming. With more than three words, the
                // remembered key is the first three joined without spaces and only those three
                // become filter terms: 'a b c d' gives the key 'abc'.
                arrKeyWord = strKeyWord.trim().split("\\s+");
                if (arrKeyWord.length > 3) {
                    strSearch = arrKeyWord[0] + arrKeyWord[1] + arrKeyWord[2];
                } else {
                    strSearch = strKeyWord;
                }
                
            } else {
                // An empty keyword leaves arrKeyWord null, which makes makeMultikeyFilter build a
                // match-all filter.
                strSearch = strKeyWord;
                if (ConfigSDK.getIns().isShenZhenGongAn()) {
                    tempOptScope = 13;
                }
            }
            
            // A null remembered key, which comes from an empty keyword, never matches, so an empty
            // keyword always starts a new search on page 0 logic alone.
            if (null != searchInfo && null != searchInfo.strKey
                    && searchInfo.strKey.equals(strSearch)) {
                if (searchInfo.iPageNo < iPageNo) {
                    bIsMoreSearch = true;
                } else if (0 != iPageNo) {
                    LogSDK.e("ldap search fail, Page: " + iPageNo + " has result.");
                    LogSDK.d("ldapSearchByKey leave.");
                    return -1;
                }
                // 记录当前搜索的页码，为后续下翻页做处理
                searchInfo.iPageNo = iPageNo;
            } else {
                searchInfo = new SearchInfo(strSearch, iPageNo);
            }
            LogSDK.d("ldap is search more: " + bIsMoreSearch);
            
            // 此处逻辑，是当前不是搜索下一页时，需要清空用于UI显示的搜索结果列表
            if (!bIsMoreSearch) {
                synchronized (LOCK_SEARCH_RESULT) {
                    searchResultContactList.clear();
                }
                strCookie = null;
            }
            tempSeqNo = getSearchSeqNo();
            LogSDK.d("ldapSearch enter, pageNo: " + iPageNo + " SeqNo: " + tempSeqNo);
            // The number is registered before LdapSearch, so that rows arriving at once already
            // pass isLastKeySearch. It also replaces any earlier keyword search, whose late rows
            // are then dropped.
            searchSeqMap.put(SEARCH_TYPE.KEY, tempSeqNo);
            
            tempStrFilter = makeMultikeyFilter(arrKeyWord);
            iPageSize = 50;
            
            if (ConfigSDK.getIns().isShenZhenGongAn()) {
                strSortAttr = "telexNumber";
                String srtBaseDN = "";
                if (bmcList == null || bmcList.size() == 0) {
                    srtBaseDN = defaultBaseDN;
                } else {
                    // bmcList is walked from last to first, so its last element becomes the
                    // leftmost ou: ['a','b'] gives 'ou=b,ou=a,' followed by defaultBaseDN. Each
                    // value is DN-escaped.
                    for (int i = bmcList.size() - 1; i >= 0; i--) {
                        srtBaseDN += "ou=" + escapeDNValue(bmcList.get(i)) + ",";
                    }
                    srtBaseDN += defaultBaseDN;
                }

                LogSDK.i("stLdapBaseDn:" + srtBaseDN + ",enOptScope:" + tempOptScope);
                // Applies the built base DN to the stack before the search, with the same
                // attribute list and limit 50 that getTLAConfig uses.
                tupLdapStackManager.LdapConfigModify(srtBaseDN, searchAttrlList, 50);

            } else if (ConfigSDK.getIns().getNetWorkType().equals("SMC")
                    && ConfigSDK.getIns().isV5R2NetType()) {
                strSortAttr = "cn";
            }
            
            int iRet = tupLdapStackManager.LdapSearch(tempStrFilter, tempSeqNo, strSortAttr,
                    strCookie, iPageSize, tempOptScope);
            // The cookie is cleared on failure, so the next request starts again from the first
            // page.
            if (iRet != 0) {
                strCookie = null;
                LogSDK.e("tup ldap Search failed. iRet:" + iRet);
                LogSDK.d("ldapSearchByKey leave, SeqNo: " + tempSeqNo);
                return -1;
            }
            LogSDK.d("ldapSearch leave, SeqNo: " + tempSeqNo);
            LogSDK.d("ldapSearchByKey leave.");
            return tempSeqNo;
        }
    }
    
    /**
     * A null or empty keyword passes through unchanged; any other keyword is escaped for use
     * inside a filter value.
     */
    private String keyWordTransferred(String strKeyWord) {
        if (StringUtil.isStringEmpty(strKeyWord)) {
            LogSDK.e("strKeyWord:" + strKeyWord);
            return strKeyWord;
        }
        return escapeFilterValue(strKeyWord);
    }
    
    /**
     * Replaces the characters that are special in an LDAP filter value with a backslash and two
     * hex digits, so that 'a*(b)' becomes 'a\2a\28b\29'. Keywords and UUIDs therefore cannot
     * change the structure of the filter they are placed in.
     */
    private static String escapeFilterValue(String value) {
        if (null == value) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':// 5c
                    builder.append("\\5c");
                    break;
                case '*':// 2a
                    builder.append("\\2a");
                    break;
                case '(':// 28
                    builder.append("\\28");
                    break;
                case ')':// 29
                    builder.append("\\29");
                    break;
                case '\0':// 00
                    builder.append("\\00");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
    
    /**
     * Escapes a value for one DN component. The listed separators get a backslash, NUL becomes
     * \00, a space is escaped only at the start or end, and '#' only at the start: ' a,b ' becomes
     * '\ a\,b\ '.
     */
    private static String escapeDNValue(String value) {
        if (null == value) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        int last = value.length() - 1;
        for (int i = 0; i <= last; i++) {
            char c = value.charAt(i);
            switch (c) {
                case ',':
                case '+':
                case '"':
                case '\\':
                case '<':
                case '>':
                case ';':
                case '=':
                    builder.append('\\').append(c);
                    break;
                case '\0':
                    builder.append("\\00");
                    break;
                case ' ':
                    if (i == 0 || i == last) {
                        builder.append('\\');
                    }
                    builder.append(c);
                    break;
                case '#':
                    if (i == 0) {
                        builder.append('\\');
                    }
                    builder.append(c);
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }
    
    /**
     * Searches by entryUUID in chunks of 18, drawing one sequence number per chunk; 40 UUIDs give
     * three searches covering 0-17, 18-35 and 36-39, while 36 give exactly two. Chunks the stack
     * rejects are skipped. The last number drawn is stored as the DN key, is mapped to the
     * accepted numbers, and is returned.
     */
    private int ldapSearchByDN(List<String> strDNList) {
        LogSDK.d("ldapSearchByDN enter.");
        synchronized (LOCK_DN_SEARCH) {
            if (!bIsInit) {
                LogSDK.e("ldap Search fail, has not inited.");
                LogSDK.d("ldapSearchByDN leave.");
                return -1;
            }
            
            if (null == strDNList || 0 == strDNList.size()) {
                LogSDK.e("ldap Search fail, DNList is NULL.");
                LogSDK.d("ldapSearchByDN leave.");
                return -1;
            }
            
            int DNCount = strDNList.size();
            final int maxUUIDLimit = 18;
            int iSeqNoCount = DNCount / maxUUIDLimit + 1;
            if (0 == DNCount % maxUUIDLimit) {
                iSeqNoCount = DNCount / maxUUIDLimit;
            }
            int tempSeqNo = -1;
            List<Integer> integerList = new ArrayList<Integer>(iSeqNoCount);
            String strFilter = null;
            // Resets the shared paging fields, so refresh searches are sent unsorted, with page
            // size 0 and no cookie.
            iPageSize = 0;
            strSortAttr = null;
            for (int i = 0; i < iSeqNoCount; i++) {
                tempSeqNo = getSearchSeqNo();
                LogSDK.d("ldapSearch enter, DNList: " + strDNList);
                if (i < iSeqNoCount - 1) {
                    strFilter = makeDNFilter(strDNList.subList(i * maxUUIDLimit, (i + 1)
                            * maxUUIDLimit));
                } else {
                    strFilter = makeDNFilter(strDNList.subList(
                            (iSeqNoCount - 1) * maxUUIDLimit, DNCount));
                }
                
                LogSDK.d("ldap search filter: " + strFilter);
                
                int iRet = tupLdapStackManager.LdapSearch(strFilter, tempSeqNo, strSortAttr, null,
                        iPageSize, 14);
                LogSDK.d("ldapSearch leave, SeqNo: " + tempSeqNo);
                if (0 != iRet) {
                    LogSDK.e("tup ldap Search failed.iRet:" + iRet);
                    continue;
                }
                integerList.add(tempSeqNo);
            }
            // The previous update results and sub-search numbers are dropped here, so starting a
            // new refresh abandons one still in progress.
            searchSeqMap.put(SEARCH_TYPE.DN, tempSeqNo);
            synchronized (LOCK_UPDATE_RESULT) {
                updateResultContactList.clear();
            }
            dnSearchSeqNoMap.clear();
            dnSearchSeqNoMap.put(tempSeqNo, integerList);
            LogSDK.d("ldapSearchByDN leave.");
            return tempSeqNo;
        }
    }
    
    /**
     * With keywords, builds '(&', one OR group per keyword (at most three), an OR of identity
     * classes and number attributes, and ')'. An entry must then match every keyword in some
     * listed attribute and carry at least one calling identity: ['ab'] gives
     * '(&(|(cn=*ab*)...)(|(objectClass=sipIdentity)...))'. Without keywords, the
     * isShenZhenGongAn() branch matches units or persons, and otherwise every listed attribute is
     * tested for presence.
     */
    private String makeMultikeyFilter(String strKeyWord[]) {
        if (null == strKeyWord) {
            if (ConfigSDK.getIns().isShenZhenGongAn()) {
                String singleFileter = "";
                singleFileter += LDAP_STR_OR_HEAD;
                singleFileter += "(objectClass=organizationalUnit)";// 查询部门
                singleFileter += LDAP_STR_OR_HEAD;
                singleFileter += "(objectClass=inetOrgperson)";
                singleFileter += "(objectClass=organizationalPerson)";
                singleFileter += LDAP_STR_OR_END;
                singleFileter += LDAP_STR_OR_END;
                return singleFileter;
            }
            // 返回用于全局搜索的过滤条件
            return buildKeyWordFilter("");
            
        }
        
        int length = strKeyWord.length;
        if (length > 3) {
            length = 3;
        }// 2a-->*     28-->( 29-->) 5c-->\   
        String strFilter = "";
        strFilter += LDAP_STR_AND_HEAD;
        for (int i = 0; i < length; i++) {
            strFilter += buildKeyWordFilter(keyWordTransferred(strKeyWord[i]));
        }
        String subFilter = "";
        subFilter += LDAP_STR_OR_HEAD;
        subFilter += "(objectClass=sipIdentity)";
        subFilter += "(objectClass=h323Identity)";
        subFilter += "(objectClass=h320Identity)";
        subFilter += "(objectClass=sipIdentityCT)";
        subFilter += "(objectClass=sipIdentityVCC)";
        subFilter += "(objectClass=h323IdentityTP)";
        subFilter += "(objectClass=sipIdentityTP)";
        subFilter += "(msRTCSIP-Line=*)";
        subFilter += "(msRTCSIP-PrimaryUserAddress=*)";
        subFilter += "(E14E1IdentityNumber=*)";
        subFilter += LDAP_STR_OR_END;
        strFilter += subFilter;
        strFilter += LDAP_STR_AND_END;
        return strFilter;
    }
    
    /**
     * Wraps all 20 ldapFilter prefixes in one OR group; an empty keyword gives '(cn=*)' and 'ab'
     * gives '(cn=*ab*)' for each attribute. Callers pass an already escaped keyword. After the
     * loop i equals the array length, so the closing ')' is always appended.
     */
    private String buildKeyWordFilter(String strKeyWord) {
        String strResultFilter = "";
        strResultFilter += LDAP_STR_OR_HEAD;
        int i = 0;
        for (; i < ldapFilter.length; i++) {
            strResultFilter += ldapFilter[i];
            if (StringUtil.isStringEmpty(strKeyWord)) {
                strResultFilter += LDAP_STR_WILDCARD;
            } else {
                strResultFilter += LDAP_STR_START;//*
                strResultFilter += strKeyWord;
                strResultFilter += LDAP_STR_START;//*
                strResultFilter += LDAP_STR_AND_END;//)
            }
        }
        if (i > 0) {
            strResultFilter += LDAP_STR_AND_END;
        }
        return strResultFilter;
    }
    
    /**
     * Builds '(|(entryUUID=u1)(entryUUID=u2)...)' with each UUID escaped; each chunk that
     * ldapSearchByDN passes holds at least one UUID.
     */
    private static String makeDNFilter(List<String> strDNList) {
        
        if (null == strDNList) {
            LogSDK.e("fail, dnList is null");
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(LDAP_STR_OR_HEAD);
        for (int i = 0; i < strDNList.size(); i++) {
            stringBuffer.append(LDAP_FILTER_STR_DN);
            stringBuffer.append(escapeFilterValue(strDNList.get(i)));
            stringBuffer.append(LDAP_STR_AND_END);
        }
        stringBuffer.append(LDAP_STR_AND_END);
        return stringBuffer.toString();
    }
    
    /**
     * 获取一个LDAP搜索的序列号
     * 
     * @return 返回LDAP搜索的序列号
     */
    public synchronized int getSearchSeqNo() {
        // Numbers run from 1 to 65535 and then wrap back to 1, so 0 is never returned. The method
        // is synchronized because keyword searches and the timer's refresh both draw numbers.
        if (0xFFFF <= iCurSeqNo) {
            iCurSeqNo = 0;
        }
        iCurSeqNo++;
        return iCurSeqNo;
    }
    
    /**
     * Read only by init, so setLogSvaePath must be called before init to have any effect.
     */
    String getLogSvaePath() {
        return logSvaePath;
    }
    
    public void setLogSvaePath(String logSvaePath) {
        this.logSvaePath = logSvaePath;
    }
    
    private String logSvaePath = null;
    
    /**
     * -1 means unset and maps to level 0; setLogLevel has to be called before init.
     */
    int getLogLevel() {
        if (logLevel == -1) {
            return 0;
        }
        return logLevel;
    }
    
    void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
    
    private int logLevel = -1;
    
    /**
     * -1 means unset and gives 5120 KB, that is 5 MB; setMaxSizeKB has to be called before init.
     */
    int getMaxSizeKB() {
        if (maxSizeKB == -1) {
            return 1024 * 5;
        }
        return maxSizeKB;
    }
    
    void setMaxSizeKB(int maxSizeKB) {
        this.maxSizeKB = maxSizeKB;
    }
    
    private int maxSizeKB = -1;
    
    /**
     * @return the fireWallMode
     */
    public int getFireWallMode() {
        return fireWallMode;
    }
    
    /**
     * @param fireWallMode the fireWallMode to set
     */
    public void setFireWallMode(int fireWallMode) {
        // Read while a config is being built in getTLAConfig and parseLdapIpAddressesToDetect, so
        // a change affects only the next init or setLdapConfigParam.
        this.fireWallMode = fireWallMode;
    }
    
    /**
     * The default 3 falls outside the 0 and 1 cases, so by default SSL follows each address's
     * scheme and socket type 0 is used.
     */
    private int fireWallMode = 3;
    
    /**
     * Runs on a new thread so the callback, which holds both search locks, returns at once. The
     * detection itself runs without the locks; the outcome is handled under both, in the same
     * order as the callback, and not at all once uninit has run. On success the search is re-sent
     * with the key-search values last stored by ldapSearchByKey. On any failure the cookie is
     * cleared and iSeqNo is reported as failed.
     */
    public void doLdapDisasterRecoveryDetect(final int iSeqNo) {
        // Captured before the thread starts, so a later uninit that sets the field to null does
        // not affect the detect call already running.
        final TupLdapAdaptInterface adaptInterface = tupLdapAdaptInterface;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogSDK.d("doLdapDisasterRecoveryDetect enter");
                TupLdapAdaptConfig sdkLdapconfig = new TupLdapAdaptConfig();
                // Only the address list is filled in on this config; it is the shared
                // ipAddressesList itself.
                sdkLdapconfig.setAddrsToDetect(ipAddressesList);
                // The detect call blocks and runs outside the locks, so callbacks and searches go
                // on meanwhile; 0 is taken as success.
                int iRet = adaptInterface.LdapDisasterRecoveryDetect(sdkLdapconfig);
                synchronized (LOCK_KEY_SEARCH) {
                    synchronized (LOCK_DN_SEARCH) {
                        if (!bIsInit) {
                            LogSDK.w("ldap manager has not inited.");
                            return;
                        }
                        if (0 == iRet) {
                            LogSDK.d("doLdapDisasterRecoveryDetect success,restart search");
                            // 重新搜索
                            int iSearchRet = tupLdapStackManager.LdapSearch(tempStrFilter, tempSeqNo,
                                    strSortAttr, strCookie, iPageSize, tempOptScope);
                            if (iSearchRet != 0) {
                                LogSDK.e("search fail,iRet:" + iSearchRet);
                                strCookie = null;
                                onSearchCompleted(iSeqNo, false);
                            }
                        } else {
                            LogSDK.d("doLdapDisasterRecoveryDetect no server avaible,result:" + iRet);
                            strCookie = null;
                            onSearchCompleted(iSeqNo, false);
                        }
                    }
                }
                LogSDK.d("doLdapDisasterRecoveryDetect leave");
                
            }
        }).start();
    }
}
