// Stand-in for the Huawei TUP start-up parameters (TUPInitParam); sent to the native service as JSON, no field is set by the tree.
package com.huawei.tup;

public class TUPInitParam {
}
