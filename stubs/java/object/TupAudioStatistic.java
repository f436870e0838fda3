// Stand-in for the Huawei TUP event bean object.TupAudioStatistic; only its type is used (TupCallNotify signatures).
package object;

public class TupAudioStatistic {
}
