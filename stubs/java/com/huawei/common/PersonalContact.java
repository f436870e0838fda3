// Stand-in for the Huawei eSDK contact bean (PersonalContact): local, enterprise and LDAP contacts.
package com.huawei.common;

public class PersonalContact {
    private String contactId;
    private String name;
    private String numberOne;
    private String numberThree;
    private String address;
    private String email;
    private String departmentName;
    private String mobilePhone;
    private String officePhone;
    /** Never null: the duplicate checks of ContactLogic compare it unguarded. */
    private String definition = "";
    private String namePinyin;
    private String teamId;
    /** Kept in the number2 column of the contact tables (see the DAOs). */
    private String personalContactUid;
    private String personalContactCn;
    private String innerChinaPinyin;
    private String groupString;
    private String numberPrefix;
    private char nameCode = ' ';
    private int callType;
    private boolean enterprise;

    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumberOne() { return numberOne; }
    public void setNumberOne(String numberOne) { this.numberOne = numberOne; }
    public void setnumber1(String numberOne) { this.numberOne = numberOne; }
    /** The second number slot holds the contact uid. */
    public String getNumberTwo() { return personalContactUid; }
    public String getNumberThree() { return numberThree; }
    public void setNumberThree(String numberThree) { this.numberThree = numberThree; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getOfficePhone() { return officePhone; }
    public void setOfficePhone(String officePhone) { this.officePhone = officePhone; }
    public String getDefinition() { return definition; }
    public void setDefinition(String definition) { this.definition = definition; }
    public String getNamePinyin() { return namePinyin; }
    public void setNamePinyin(String namePinyin) { this.namePinyin = namePinyin; }
    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getPersonalContactUid() { return personalContactUid; }
    public void setPersonalContactUid(String uid) { this.personalContactUid = uid; }
    public void setPersonalContactCn(String cn) { this.personalContactCn = cn; }
    public String getInnerChinaPinyin() { return innerChinaPinyin; }
    public void setInnerChinaAndPinyin(String pinyin) { this.innerChinaPinyin = pinyin; }
    public void setGroupString(String groupString) { this.groupString = groupString; }
    public void setNumberPrefix(String numberPrefix) { this.numberPrefix = numberPrefix; }
    public void setNameCode(char nameCode) { this.nameCode = nameCode; }
    public int getCallType() { return callType; }
    public void setCallType(int callType) { this.callType = callType; }
    public boolean isEnterprise() { return enterprise; }
    public void setEnterprise(boolean enterprise) { this.enterprise = enterprise; }

    /** A contact can be shown and called when it has a name and a number. */
    public boolean isValidContact() {
        return name != null && !name.isEmpty() && numberOne != null && !numberOne.isEmpty();
    }
}
