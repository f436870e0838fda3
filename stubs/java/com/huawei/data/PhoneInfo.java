// Stand-in for the Huawei eSDK phone number bean (PhoneInfo).
package com.huawei.data;

public class PhoneInfo {
    private String number;

    public String getNumber() {
        return number;
    }
}
