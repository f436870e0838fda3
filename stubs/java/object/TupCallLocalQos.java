// Stand-in for the Huawei TUP event bean object.TupCallLocalQos; only its type is used (TupCallNotify signatures).
package object;

public class TupCallLocalQos {
}
