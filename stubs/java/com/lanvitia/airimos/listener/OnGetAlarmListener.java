// Stand-in for the lanvitia airimos OnGetAlarmListener: result of getAlarm (errCode 0 = OK).
package com.lanvitia.airimos.listener;

import com.lanvitia.airimos.protocol.AlarmInfo;

import java.util.List;

public interface OnGetAlarmListener {
    void onGetAlarmResult(long errCode, String errDesc, List<AlarmInfo> alarms);
}
