// Stand-in for the Huawei eSDK LDAP entry bean (LdapSearchResultContact): the attributes of one search result entry.
package com.huawei.common;

import java.util.HashMap;
import java.util.Map;

public class LdapSearchResultContact {
    private final Map<String, String> attrs = new HashMap<String, String>();
    private int eType;
    private int resultContactType;

    public void clear() {
        attrs.clear();
        eType = 0;
        resultContactType = 0;
    }

    public int geteType() { return eType; }
    public void seteType(int eType) { this.eType = eType; }
    public int getResultContactType() { return resultContactType; }
    public void setResultContactType(int type) { this.resultContactType = type; }

    public String getCn() { return attrs.get("Cn"); }
    public void setCn(String v) { attrs.put("Cn", v); }
    public String getDisplayName() { return attrs.get("DisplayName"); }
    public void setDisplayName(String v) { attrs.put("DisplayName", v); }
    public String getMail() { return attrs.get("Mail"); }
    public void setMail(String v) { attrs.put("Mail", v); }
    public String getTelephoneNumber() { return attrs.get("TelephoneNumber"); }
    public void setTelephoneNumber(String v) { attrs.put("TelephoneNumber", v); }
    public String getMobile() { return attrs.get("Mobile"); }
    public void setMobile(String v) { attrs.put("Mobile", v); }
    public String getPostalAddress() { return attrs.get("PostalAddress"); }
    public void setPostalAddress(String v) { attrs.put("PostalAddress", v); }
    public String getUid() { return attrs.get("Uid"); }
    public void setUid(String v) { attrs.put("Uid", v); }
    public String getEntryUUID() { return attrs.get("EntryUUID"); }
    public void setEntryUUID(String v) { attrs.put("EntryUUID", v); }
    public String getOu() { return attrs.get("Ou"); }
    public void setOu(String v) { attrs.put("Ou", v); }
    public String getTPh323IdentitydialedDigitsM() { return attrs.get("TPh323IdentitydialedDigitsM"); }
    public void setTPh323IdentitydialedDigitsM(String v) { attrs.put("TPh323IdentitydialedDigitsM", v); }
    public String getTPh323IdentitytransportIDM() { return attrs.get("TPh323IdentitytransportIDM"); }
    public void setTPh323IdentitytransportIDM(String v) { attrs.put("TPh323IdentitytransportIDM", v); }
    public String getH323IdentitydialedDigits() { return attrs.get("H323IdentitydialedDigits"); }
    public void setH323IdentitydialedDigits(String v) { attrs.put("H323IdentitydialedDigits", v); }
    public String getH323IdentityURLID() { return attrs.get("H323IdentityURLID"); }
    public void setH323IdentityURLID(String v) { attrs.put("H323IdentityURLID", v); }
    public String getH323IdentitytransportID() { return attrs.get("H323IdentitytransportID"); }
    public void setH323IdentitytransportID(String v) { attrs.put("H323IdentitytransportID", v); }
    public String getH320IdentityCC() { return attrs.get("H320IdentityCC"); }
    public void setH320IdentityCC(String v) { attrs.put("H320IdentityCC", v); }
    public String getH320IdentityNDC() { return attrs.get("H320IdentityNDC"); }
    public void setH320IdentityNDC(String v) { attrs.put("H320IdentityNDC", v); }
    public String getH320IdentitySN() { return attrs.get("H320IdentitySN"); }
    public void setH320IdentitySN(String v) { attrs.put("H320IdentitySN", v); }
    public String getTPSIPIdentitySIPURIM() { return attrs.get("TPSIPIdentitySIPURIM"); }
    public void setTPSIPIdentitySIPURIM(String v) { attrs.put("TPSIPIdentitySIPURIM", v); }
    public String getTPSIPIdentityAddressM() { return attrs.get("TPSIPIdentityAddressM"); }
    public void setTPSIPIdentityAddressM(String v) { attrs.put("TPSIPIdentityAddressM", v); }
    public String getSIPIdentitySIPURI() { return attrs.get("SIPIdentitySIPURI"); }
    public void setSIPIdentitySIPURI(String v) { attrs.put("SIPIdentitySIPURI", v); }
    public String getSIPIdentityAddress() { return attrs.get("SIPIdentityAddress"); }
    public void setSIPIdentityAddress(String v) { attrs.put("SIPIdentityAddress", v); }
    public String getCTSIPIdentitydialedDigits() { return attrs.get("CTSIPIdentitydialedDigits"); }
    public void setCTSIPIdentitydialedDigits(String v) { attrs.put("CTSIPIdentitydialedDigits", v); }
    public String getVCCIdentityNumber() { return attrs.get("VCCIdentityNumber"); }
    public void setVCCIdentityNumber(String v) { attrs.put("VCCIdentityNumber", v); }
    public String getLyncUCmsRTCSIPLine() { return attrs.get("LyncUCmsRTCSIPLine"); }
    public void setLyncUCmsRTCSIPLine(String v) { attrs.put("LyncUCmsRTCSIPLine", v); }
    public String getLyncmsRTCSIPPrimaryUserAddress() { return attrs.get("LyncmsRTCSIPPrimaryUserAddress"); }
    public void setLyncmsRTCSIPPrimaryUserAddress(String v) { attrs.put("LyncmsRTCSIPPrimaryUserAddress", v); }
    public String getE14E1IdentityNumber() { return attrs.get("E14E1IdentityNumber"); }
    public void setE14E1IdentityNumber(String v) { attrs.put("E14E1IdentityNumber", v); }
}
