package com.evlerex.rxjava.bean;

/**
 * Paging of a list answer: the 0-based page number, the page count and the element count.
 */
public class PageBean {
    private int number;
    private int size;
    private int totalPages;
    private int totalElements;

    public int getNumber() {
        return number;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
