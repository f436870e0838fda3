/*
 * Provides static helpers for reflective two-argument method calls, mapping server error codes to
 * messages, UTF-8 file reading, file creation and deletion, and big-endian decoding of byte
 * ranges. The methods share no state. The byte helpers build on each other: subByte2Int copies a
 * slice and hands it to anybytes2Integer, and subByte2String hands its slice to byte2String.
 * Failures are mostly reported by logging and returning null or 0 rather than by throwing.
 */
package com.huawei.tupcontacts;

import com.huawei.common.LogSDK;
import com.huawei.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TupContactsUtil
{
    public static final int MIN_ADDRBOOK_BYTES_NUM = 18;
    
    public static final int MIN_PRESENCE_BYTES_NUM = 11;

    public static Object doMethodHasReturn(Object obj, String methodName, Object arg1,
            Object arg2)
    {
        Object ret = null;
        try
        {
            // getMethod matches public methods whose parameter types equal the arguments' runtime
            // classes exactly. A method declared with an interface, supertype or primitive
            // parameter is therefore not found. That case, a null argument, or any exception from
            // the call is logged and gives null.
            ret = obj.getClass().getMethod(methodName, arg1.getClass(), arg2.getClass())
                    .invoke(obj, arg1, arg2);
        }
        catch (Exception e)
        {
            LogSDK.e("do method error.");

        }
        return ret;
    }

    public static void doMethod(Object obj, String methodName, Object arg1, Object arg2)
    {
        try
        {
            // Uses the same lookup rules as doMethodHasReturn; failures are logged and the invoked
            // method's return value is discarded.
            obj.getClass().getMethod(methodName, arg1.getClass(), arg2.getClass()).invoke(obj,
                    arg1, arg2);
        }
        catch (Exception e)
        {
            LogSDK.e("do method error.");

        }
    }

    public static String parserErrorCode(String errorCode)
    {
        // Null or any unlisted code yields Time out. For example, 802 matches the certificate
        // branch and gives Certificate error. The codes are distinct, so at most one branch
        // changes the result.
        String errorInfo = "Time out";

        if (errorCode == null)
            return errorInfo;

        if (errorCode.equals("402"))
        {
            errorInfo = "AccountNum OverLimit";
        }

        if (errorCode.equals("403"))
        {
            errorInfo = "Account error";
        }

        if (errorCode.equals("801") || errorCode.equals("802"))
        {
            errorInfo = "Certificate error";
        }

        if (errorCode.equals("1001"))
        {
            errorInfo = "License apply failed";
        }
        return errorInfo;
    }

    /**
     * 异常安全的读文件内容
     * 
     * @param vsFilePath 文件完全路径
     * @return 文件内容
     */
    public static String readFileEx(String vsFilePath)
    {
        String content = "";
        File file = null;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;

        try
        {
            file = new File(vsFilePath);
            // A missing path or a directory returns null without opening anything.
            if (!file.isFile() || !file.exists())
            {
                LogSDK.i("read file:" + vsFilePath + " fail.");
                return null;
            }

            inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined without separators, so a file holding a, a newline, then b
                // yields ab. An empty file yields the empty string.
                content += line;
            }
        }
        catch (Exception e)
        {
            LogSDK.i("read file:" + vsFilePath + " fail.");
            // Any read or decoding failure discards the partial content and returns null.
            content = null;
        }
        finally
        {
            closeInputStreamReader(inputStreamReader);
            closeBufferedReader(reader);
        }

        return content;
    }

    public static void deleteFile(String vsFile)
    {
        // Null or empty paths are logged and skipped, and the outcome of delete is not reported to
        // the caller.
        if (StringUtil.isStringEmpty(vsFile))
        {
            LogSDK.e("delete file error. [filePath=" + vsFile + "]");
            return;
        }

        File file = new File(vsFile);
        if (file.exists())
        {
            file.delete();
        }

    }

    /**
     * 关闭输入流
     * 
     * @param inputStreamReader 流
     */
    private static void closeInputStreamReader(InputStreamReader inputStreamReader)
    {
        if (inputStreamReader != null)
        {
            try
            {
                inputStreamReader.close();
            }
            catch (IOException e)
            {
                LogSDK.d("close inputStream error.");
            }
        }
    }

    /**
     * 关闭缓冲
     * 
     * @param bufferedReader 缓冲
     */
    private static void closeBufferedReader(BufferedReader bufferedReader)
    {
        if (bufferedReader != null)
        {
            try
            {
                bufferedReader.close();
            }
            catch (IOException e)
            {
                LogSDK.d("close bufferedReader error.");
            }
        }
    }

    /**
     * byte数组转int
     * 
     * @param vsByteArray byte数组
     * @return int
     */
    public static int anybytes2Integer(byte[] vsByteArray)
    {
        int length = vsByteArray.length;
        int nAddr = 0;

        // More than four bytes gives 0. An empty array also gives 0, because every slot of the
        // work buffer stays zero.
        if (length > 4)
        {// 限定不能超过4字节，即32位
            return nAddr;
        }

        byte tempByte[] = new byte[4];
        int i = 0, j = 0;

        while (i < length)
        {
            // Right-aligns the input in a four-byte buffer, so shorter arrays get leading zero
            // bytes: {0x01, 0x02} becomes {0, 0, 0x01, 0x02}.
            tempByte[3 - i] = vsByteArray[length - 1 - i];
            i++;
        }

        while (j < tempByte.length)
        {
            // Big
            int tempInt = tempByte[j] << (3 - j) * 8;
            // Each byte is sign-extended when it is promoted to int, so the mask keeps only its
            // own eight bits. For example, byte 0x80 in the last slot is -128, or 0xFFFFFF80,
            // which masks to 0x80. For {0, 0, 0x01, 0x02} the parts are 0x0100 and 0x02, giving
            // 258.
            switch (j)
            {
                case 0:
                    tempInt = tempInt & 0xff000000;
                    break;
                case 1:
                    tempInt = tempInt & 0x00ff0000;
                    break;
                case 2:
                    tempInt = tempInt & 0x0000ff00;
                    break;
                case 3:
                    tempInt = tempInt & 0x000000ff;
                    break;
            }
            nAddr = nAddr | tempInt;
            j++;
        }

        return nAddr;
    }

    public static String byte2String(byte[] b)
    { //
        // 按UTF-8将字节数组转成字符串

        try
        {
            // UTF-8 is a charset every Java platform must support, so the null branch is not
            // reached with this name.
            return new String(b, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }

        
    }

    /**
     * 解析Bytes成为字符串
     * 
     * @param bt byte数组
     * @param length byte长度
     * @param start 起点
     * @return 字符串
     */
    public static String subByte2String(byte[] bt, int length, int start)
    {
        if (length <= 0)
            return null;

        // Copies bt[start] through bt[start + length - 1]. A range past the end of the array
        // throws ArrayIndexOutOfBoundsException.
        byte[] newBt = new byte[length];
        for (int i = 0; i < length; i++)
        {
            newBt[i] = bt[start + i];
        }
        return TupContactsUtil.byte2String(newBt);
    }

    /**
     * 解析bytes成为int
     * 
     * @param bt byte数组
     * @param length byte长度
     * @param start 起点
     * @return int
     */
    public static int subByte2Int(byte[] bt, int length, int start)
    {
        // A non-positive length gives 0, and a length over four also ends as 0 inside
        // anybytes2Integer.
        if (length <= 0)
            return 0;

        byte[] newBt = new byte[length];
        for (int i = 0; i < length; i++)
        {
            newBt[i] = bt[start + i];
        }
        return anybytes2Integer(newBt);
    }

    /**
     * 根据路径得到File
     * 
     * @param vsFilePath 路径
     * @return 文件
     */
    public static File getFile(String vsFilePath)
    {
        if (StringUtil.isStringEmpty(vsFilePath))
        {
            return null;
        }

        File file = new File(vsFilePath);
        File parentFile = file.getParentFile();

        // Missing parent directories are created first so that createNewFile can succeed.
        if (parentFile != null && !parentFile.exists())
        {
            parentFile.mkdirs();
        }

        try
        {
            // createNewFile leaves an existing file untouched, so an existing path is returned as
            // is. Only an IOException gives null.
            file.createNewFile();
        }
        catch (IOException e)
        {
            return null;
        }

        return file;
    }
}
