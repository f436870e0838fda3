// Stand-in for the Huawei TUP address detection result (com.company.TupIpDetectResult); only its type is used.
package com.company;

public class TupIpDetectResult {
}
