// Stand-in for the lanvitia airimos Thrift struct AlarmInfo (an alarm message of a camera).
package com.lanvitia.airimos.protocol;

public class AlarmInfo implements ImosStruct {
    private String cameraCode;
    private int alarmType;
    private String alarmDesc;
    private String alarmTime;

    public AlarmInfo() {
    }

    public AlarmInfo(String cameraCode, int alarmType, String alarmDesc, String alarmTime) {
        this.cameraCode = cameraCode;
        this.alarmType = alarmType;
        this.alarmDesc = alarmDesc;
        this.alarmTime = alarmTime;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getAlarmDesc() {
        return alarmDesc;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    @Override
    public Class<?>[] fieldTypes() {
        return new Class<?>[]{String.class, int.class, String.class, String.class};
    }

    @Override
    public Object[] fieldValues() {
        return new Object[]{cameraCode, alarmType, alarmDesc, alarmTime};
    }

    @Override
    public void setFieldValues(Object[] values) {
        cameraCode = (String) values[0];
        alarmType = (Integer) values[1];
        alarmDesc = (String) values[2];
        alarmTime = (String) values[3];
    }
}
