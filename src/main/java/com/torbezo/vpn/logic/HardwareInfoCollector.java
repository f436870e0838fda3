/*
 * Gathers device identifiers from Android system services and caches them in fields that the
 * getters return. collectHardwarInfo must run before the getters, which return null until it does.
 * It trims the IMEI, Android ID and serial number, joins them in that order and hashes the result
 * into a lowercase hex MD5 string used as the hardware mark. The manufacturer comes from Build,
 * and the device name comes from the default Bluetooth adapter.
 */
package com.torbezo.vpn.logic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HardwareInfoCollector {

    private static final String TAG = "HardwareInfoCollector";
    private Context mContext;
    private String mHardwareMark;
    private String mManufacturer;
    private String mDeviceName;
    private String mIMEI;

    /**
     * A null context is only logged; construction still succeeds and nothing later checks mContext
     * again.
     */
    public HardwareInfoCollector(Context context){
        mContext = context;

        if(null == mContext){
            Log.e(TAG, "Parameter is error!The context is NULL!");
        }
    }

    public void collectHardwarInfo(){
        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tManager.getDeviceId();
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;

        // Each non-null identifier is trimmed and appended with no separator, so the mark changes
        // if one of them is missing. If all three are null, the string stays empty and
        // mHardwareMark keeps its earlier value, which is null on the first call.
        String value = "";
        if(null != imei){
            value += imei.trim();
            // The untrimmed IMEI is stored, while the trimmed copy is what feeds the hash.
            mIMEI = imei;
        }

        if(null != androidId){
            value += androidId.trim();
        }

        if(null != serialNumber){
            value += serialNumber.trim();
        }

        if(0 !=value.length()){
            mHardwareMark = getHashString(value, "md5");
        }

        mManufacturer = Build.MANUFACTURER;

        //This device name could be changed from mobile setting page.
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();

        if(null != bAdapter){
            // With no adapter, mDeviceName keeps whatever it held before.
            mDeviceName = bAdapter.getName();
        }
    }

    public String getHardwareMark() {
        return mHardwareMark;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getIMEI() {
        return mIMEI;
    }

    /**
     * "sha1" and "md5" pick a digest, any other name returns the input unhashed, and a
     * NoSuchAlgorithmException yields null.
     */
    private String getHashString(final String value, String algorithm){
        try {
            MessageDigest md = null;

            if(algorithm.equals("sha1")){
                md = MessageDigest.getInstance("SHA-1");
            }else if(algorithm.equals("md5")){
                md = MessageDigest.getInstance("MD5");
            }else{
                Log.e(TAG, "Algorithm is error: "+ algorithm);
                return value;
            }

            // getBytes uses the platform default charset, so the same identifiers could hash
            // differently under another default.
            md.update(value.getBytes());
            byte[] bytes = md.digest();
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i< bytes.length; i++){
                // Masking turns the signed byte into 0–255, so byte -1 becomes 255 and prints as
                // "ff", while byte 10 prints as "a" and is padded to "0a". MD5's 16 bytes
                // therefore always give 32 hex characters.
                int low = bytes[i] & 0xFF;
                String lowStr = Integer.toHexString(low);

                if(2 > lowStr.length()){
                    buffer.append(0);
                }

                buffer.append(lowStr);
            }

            return buffer.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Used SHA-1 encript failed!");
            e.printStackTrace();
        }

        return null;
    }

}
