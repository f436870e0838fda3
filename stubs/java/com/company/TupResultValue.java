// Stand-in for the Huawei TUP LDAP stack result (com.company.TupResultValue): one status or attribute row of a search.
package com.company;

public class TupResultValue {
    private final int ulSeqNo;
    private final int ulFlag;
    private final int ulCode;
    private final int ulIndex;
    private final String cookie;
    private final String caAttribute;
    private final String caValue;

    /** flag 0: search ended with code (and paging cookie); flag 1: attribute=value of entry index. */
    public TupResultValue(int ulSeqNo, int ulFlag, int ulCode, int ulIndex, String cookie,
                          String caAttribute, String caValue) {
        this.ulSeqNo = ulSeqNo;
        this.ulFlag = ulFlag;
        this.ulCode = ulCode;
        this.ulIndex = ulIndex;
        this.cookie = cookie;
        this.caAttribute = caAttribute;
        this.caValue = caValue;
    }

    public int getUlSeqNo() { return ulSeqNo; }
    public int getUlFlag() { return ulFlag; }
    public int getUlCode() { return ulCode; }
    public int getUlIndex() { return ulIndex; }
    public String getCookie() { return cookie; }
    public String getCaAttribute() { return caAttribute; }
    public String getCaValue() { return caValue; }
}
