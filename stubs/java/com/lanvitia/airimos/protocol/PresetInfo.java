// Stand-in for the lanvitia airimos Thrift struct PresetInfo (a PTZ preset of a camera).
package com.lanvitia.airimos.protocol;

public class PresetInfo implements ImosStruct {
    private int presetValue;
    private String presetDesc;

    public int getPresetValue() {
        return presetValue;
    }

    public void setPresetValue(int presetValue) {
        this.presetValue = presetValue;
    }

    public String getPresetDesc() {
        return presetDesc;
    }

    public void setPresetDesc(String presetDesc) {
        this.presetDesc = presetDesc;
    }

    @Override
    public Class<?>[] fieldTypes() {
        return new Class<?>[]{int.class, String.class};
    }

    @Override
    public Object[] fieldValues() {
        return new Object[]{presetValue, presetDesc};
    }

    @Override
    public void setFieldValues(Object[] values) {
        presetValue = (Integer) values[0];
        presetDesc = (String) values[1];
    }
}
