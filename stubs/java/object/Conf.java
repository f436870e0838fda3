// Stand-in for the Huawei TUP event bean object.Conf; only its type is used (TupCallNotify signatures).
package object;

public class Conf {
}
