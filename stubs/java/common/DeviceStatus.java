// Stand-in for the Huawei TUP media device status (common.DeviceStatus); only its type is used.
package common;

public class DeviceStatus {
}
