// Stand-in for the Huawei eSDK contact team bean (PersonalTeam); only its type is used.
package com.huawei.data;

public class PersonalTeam {
}
