package com.evlerex.rxjava.bean;

/**
 * The paging of the special-group records that match a query.
 */
public class SpecialGroupBean {
    private PageBean page;

    public PageBean getPage() {
        return page;
    }
}
