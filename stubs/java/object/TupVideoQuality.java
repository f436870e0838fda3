// Stand-in for the Huawei TUP event bean object.TupVideoQuality; only its type is used (TupCallNotify signatures).
package object;

public class TupVideoQuality {
}
