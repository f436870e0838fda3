// Stand-in for the Huawei TUP event bean object.KickOutInfo; only its type is used (TupCallNotify signatures).
package object;

public class KickOutInfo {
}
