// Stand-in for the lanvitia airimos QueryResourceParam: a camera search.
package com.lanvitia.airimos.parameter;

public class QueryResourceParam {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
