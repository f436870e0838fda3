// Stand-in for the lanvitia airimos TalkbackInfo: a type only, the app never opens a talkback.
package com.lanvitia.airimos.obj;

public class TalkbackInfo {
}
