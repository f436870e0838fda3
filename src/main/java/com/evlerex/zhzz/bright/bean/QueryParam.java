package com.evlerex.zhzz.bright.bean;

import java.io.Serializable;

/**
 * The last camera search (keyword and area), kept in ACache under "bright_search".
 */
public class QueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String keyWord;
    public String areaId;
    public String areaName;
}
