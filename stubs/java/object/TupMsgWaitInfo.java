// Stand-in for the Huawei TUP event bean object.TupMsgWaitInfo; only its type is used (TupCallNotify signatures).
package object;

public class TupMsgWaitInfo {
}
