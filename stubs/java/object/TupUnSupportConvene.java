// Stand-in for the Huawei TUP event bean object.TupUnSupportConvene; only its type is used (TupCallNotify signatures).
package object;

public class TupUnSupportConvene {
}
