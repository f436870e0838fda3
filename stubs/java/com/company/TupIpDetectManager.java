// Stand-in for the Huawei TUP address detection manager (com.company.TupIpDetectManager); only its type is used.
package com.company;

public class TupIpDetectManager {
}
