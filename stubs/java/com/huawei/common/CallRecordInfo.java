// Stand-in for the Huawei eSDK call record bean (CallRecordInfo); one row of DbVindicate's callrecord table.
package com.huawei.common;

public class CallRecordInfo {
    /** Kind of record: missed, received, dialed; ALL selects every kind in queries and deletes. */
    public enum RecordType { MISSED, RECEIVED, DIALED, ALL }

    private int id;
    private String number;
    private RecordType recordType = RecordType.DIALED;
    private long startTime;
    private long endTime;
    private String contactId;
    private long callTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public RecordType getRecordType() { return recordType; }
    public void setRecordType(RecordType recordType) { this.recordType = recordType; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    /** Call duration in seconds. */
    public long getCallTime() { return callTime; }
    public void setCallTime(long callTime) { this.callTime = callTime; }
}
