// Stand-in for the Huawei TUP event bean object.TupAudioQuality; only its type is used (TupCallNotify signatures).
package object;

public class TupAudioQuality {
}
