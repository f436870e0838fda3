/*
 * Holds the choice lists for the four address levels (province, city, district and street), each
 * one set once its level has loaded.
 */
package com.evlerex.zhzz.report.bean;

import com.evlerex.rxjava.bean.AddressItemBean;

import java.util.List;

/**
 * The area levels an address picker has loaded so far; a level is null until it is loaded.
 */
public class YwpAddressBean {

    private List<AddressItemBean> province;
    private List<AddressItemBean> city;
    private List<AddressItemBean> district;
    private List<AddressItemBean> street;

    public List<AddressItemBean> getProvince() {
        return province;
    }

    /**
     * Each setter keeps the list it is given, not a copy, and each getter returns that same list,
     * so changes made on either side are shared.
     */
    public void setProvince(List<AddressItemBean> province) {
        this.province = province;
    }

    public List<AddressItemBean> getCity() {
        return city;
    }

    public void setCity(List<AddressItemBean> city) {
        this.city = city;
    }

    public List<AddressItemBean> getDistrict() {
        return district;
    }

    public void setDistrict(List<AddressItemBean> district) {
        this.district = district;
    }

    public List<AddressItemBean> getStreet() {
        return street;
    }

    public void setStreet(List<AddressItemBean> street) {
        this.street = street;
    }
}
