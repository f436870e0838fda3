// Stand-in for the Huawei TUP contacts configuration bean (TupContactsCfgParam); only its type is used.
package com.huawei.tupcontacts;

public class TupContactsCfgParam {
}
