// Stand-in for the Huawei TUP call (tupsdk.TupCall); only its type is used (TupCallNotify signatures).
package tupsdk;

public class TupCall {
}
