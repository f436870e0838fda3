// Stand-in for the lanvitia airimos OnPushAlarmListener: result of pushAlarm (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnPushAlarmListener {
    void onPushAlarmResult(long errCode, String errDesc);
}
