// Stand-in for the Huawei TUP event bean object.DecodeSuccessInfo; only its type is used (TupCallNotify signatures).
package object;

public class DecodeSuccessInfo {
}
