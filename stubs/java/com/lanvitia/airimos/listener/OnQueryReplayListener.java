// Stand-in for the lanvitia airimos OnQueryReplayListener: result of queryReplay (errCode 0 = OK).
package com.lanvitia.airimos.listener;

import com.lanvitia.airimos.protocol.VideoRecordInfo;

import java.util.List;

public interface OnQueryReplayListener {
    void onQueryReplayResult(long errCode, String errDesc, List<VideoRecordInfo> records);
}
