// Stand-in for the Huawei TUP event bean object.TupServiceRightCfg; only its type is used (TupCallNotify signatures).
package object;

public class TupServiceRightCfg {
}
