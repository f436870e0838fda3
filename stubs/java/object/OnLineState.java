// Stand-in for the Huawei TUP event bean object.OnLineState; only its type is used (TupCallNotify signatures).
package object;

public class OnLineState {
}
