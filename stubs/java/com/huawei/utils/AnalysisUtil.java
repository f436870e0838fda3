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
    /** File name the FTP download stores the address book under (TupFtpContactManager). */
    private static final String ADDR_BOOK = "NetaddrBook.vcf";

    private AnalysisUtil() {
    }

    /** Contacts of dir/NetaddrBook.vcf (vCard 2.1/3.0: FN/N, TEL, EMAIL, ADR, ORG); null when unreadable. */
    public static List<PersonalContact> analysisNetAddrBook(String dir) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(dir, ADDR_BOOK)), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
                } else {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            LogSDK.e("read address book failed: " + e.getMessage());
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
        List<PersonalContact> contacts = new ArrayList<PersonalContact>();
        PersonalContact pc = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon).toUpperCase();
            String name = head.split(";")[0];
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
            } else if ("N".equals(name) && StringUtil.isStringEmpty(pc.getName())) {
                String[] parts = value.split(";");
                pc.setName((parts[0] + (parts.length > 1 ? parts[1] : "")).trim());
            } else if ("TEL".equals(name)) {
                if (head.contains("CELL")) {
                    pc.setMobilePhone(value);
                } else if (head.contains("WORK")) {
                    pc.setOfficePhone(value);
                }
                if (StringUtil.isStringEmpty(pc.getNumberOne())) {
                    pc.setNumberOne(value);
                }
            } else if ("EMAIL".equals(name)) {
                pc.setEmail(value);
            } else if ("ADR".equals(name)) {
                pc.setAddress(value.replace(';', ' ').trim().replaceAll("\\s+", " "));
            } else if ("ORG".equals(name)) {
                pc.setDepartmentName(value.replace(';', ' ').trim());
            }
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
