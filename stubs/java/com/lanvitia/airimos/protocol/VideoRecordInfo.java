// Stand-in for the lanvitia airimos Thrift struct VideoRecordInfo (one recorded file of a camera).
package com.lanvitia.airimos.protocol;

public class VideoRecordInfo implements ImosStruct {
    private String fileName;
    private String beginTime;
    private String endTime;

    public VideoRecordInfo() {
    }

    public VideoRecordInfo(String fileName, String beginTime, String endTime) {
        this.fileName = fileName;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public Class<?>[] fieldTypes() {
        return new Class<?>[]{String.class, String.class, String.class};
    }

    @Override
    public Object[] fieldValues() {
        return new Object[]{fileName, beginTime, endTime};
    }

    @Override
    public void setFieldValues(Object[] values) {
        fileName = (String) values[0];
        beginTime = (String) values[1];
        endTime = (String) values[2];
    }
}
