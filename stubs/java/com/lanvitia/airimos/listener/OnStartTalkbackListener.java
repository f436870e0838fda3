// Stand-in for the lanvitia airimos OnStartTalkbackListener: result of startTalkback (errCode 0 = OK).
package com.lanvitia.airimos.listener;

import com.lanvitia.airimos.obj.TalkbackInfo;

public interface OnStartTalkbackListener {
    void onStartTalkbackResult(long errCode, String errDesc, TalkbackInfo talkback);
}
