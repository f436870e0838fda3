// Stand-in for the Huawei TUP debug link data (tupsdk.LinkData); only its type is used (TupCallNotify signatures).
package tupsdk;

public class LinkData {
}
