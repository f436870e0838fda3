// Stand-in for the Huawei TUP event bean object.TupCallQos; only its type is used (TupCallNotify signatures).
package object;

public class TupCallQos {
}
