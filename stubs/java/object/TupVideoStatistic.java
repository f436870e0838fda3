// Stand-in for the Huawei TUP event bean object.TupVideoStatistic; only its type is used (TupCallNotify signatures).
package object;

public class TupVideoStatistic {
}
