// Stand-in for the Huawei TUP event bean object.TupRegisterResult; only its type is used (TupCallNotify signatures).
package object;

public class TupRegisterResult {
}
