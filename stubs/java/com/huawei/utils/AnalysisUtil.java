// Stand-in for the Huawei eSDK address book parser (AnalysisUtil): reads the downloaded enterprise vCard file, joins ISDN number parts.
package com.huawei.utils;

import com.huawei.common.LogSDK;
import com.huawei.common.PersonalContact;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class AnalysisUtil {
    private AnalysisUtil() {
    }

    /** Enterprise contacts of dir/NetaddrBook.vcf (the FTP download's file): FN, first TEL, EMAIL; null when unreadable. */
    public static List<PersonalContact> analysisNetAddrBook(String dir) {
        List<PersonalContact> contacts = new ArrayList<PersonalContact>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(dir, "NetaddrBook.vcf")), "UTF-8"))) {
            PersonalContact pc = null;
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                String name = colon < 0 ? "" : line.substring(0, colon).split(";")[0].toUpperCase();
                String value = line.substring(colon + 1).trim();
                if ("BEGIN".equals(name)) {
                    pc = new PersonalContact();
                    pc.setEnterprise(true);
                } else if (pc == null) {
                    continue;
                } else if ("END".equals(name)) {
                    if (pc.isValidContact()) {
                        contacts.add(pc);
                    }
                    pc = null;
                } else if ("FN".equals(name)) {
                    pc.setName(value);
                } else if ("TEL".equals(name) && StringUtil.isStringEmpty(pc.getNumberOne())) {
                    pc.setNumberOne(value);
                } else if ("EMAIL".equals(name)) {
                    pc.setEmail(value);
                }
            }
        } catch (IOException e) {
            LogSDK.e("read address book failed: " + e.getMessage());
            return null;
        }
        return contacts;
    }

    /** ISDN number = country code + area code + subscriber number; null without a subscriber number. */
    public static String combinateISDNNum(String cc, String ndc, String sn) {
        if (StringUtil.isStringEmpty(sn)) {
            return null;
        }
        return (cc == null ? "" : cc.trim()) + (ndc == null ? "" : ndc.trim()) + sn.trim();
    }
}
