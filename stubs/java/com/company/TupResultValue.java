// Stand-in for the Huawei TUP LDAP stack result (com.company.TupResultValue): one status (flag 0) or attribute row (flag 1) of a search, filled by the native stack.
package com.company;

public class TupResultValue {
    private int ulSeqNo;
    private int ulFlag;
    private int ulCode;
    private int ulIndex;
    private String cookie;
    private String caAttribute;
    private String caValue;

    public int getUlSeqNo() { return ulSeqNo; }
    public int getUlFlag() { return ulFlag; }
    public int getUlCode() { return ulCode; }
    public int getUlIndex() { return ulIndex; }
    public String getCookie() { return cookie; }
    public String getCaAttribute() { return caAttribute; }
    public String getCaValue() { return caValue; }
}
