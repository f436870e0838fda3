/*
 * Static helpers that parse, cut and compare text. Numeric parsers return a fallback such as -1
 * instead of throwing. Marker lookups (findStringElement, findElemString, findInnerElements) pull
 * substrings out of larger text, and their results feed stringToInt, stringToBool or stringToLong.
 * Address helpers split strings of the form "scheme:user@host:port;params" into their parts.
 * Further helpers compare phone numbers, validate and mask dotted IPv4 addresses, and align text
 * or views. All fields are constants, and no method keeps state between calls.
 */
package com.huawei.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.huawei.common.LogSDK;
import com.huawei.data.PhoneInfo;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil
{
    /**
     * Fallback that stringToByte(String) returns when the text is null or is not a valid byte.
     */
    public static final byte DEFAULT_ERROR = -1;
    
    /**
     * Fallback for stringToInt(String), and, cast to short, for stringToShort.
     */
    public static final int COMMON_ERROR = -1;
    
    /**
     * splitString(String) turns every comma into LARGE_SEPARATOR before splitting, so commas and
     * semicolons both act as separators there.
     */
    public static final String SMALL_SEPARATOR = ",";
    
    /**
     * Also marks where parameters begin in getOnlyCallNumberFromFullNumber, which keeps only the
     * text before it.
     */
    public static final String LARGE_SEPARATOR = ";";
    
    /**
     * 36-character alphabet of lowercase letters and digits that getSecureRandomString draws from
     * uniformly.
     */
    public static final String RANDOM_RANGE = "abcdefghijklmnopqrstuvwxyz0123456789";
    
    /**
     * A colon and two to five digits; only the digit count is checked, so ":99999" matches.
     */
    static final String PORTREGEX = ":[0-9]{2,5}";
    
    static final String ENDREGX = "$";
    
    static final String IPREGEX = "^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    
    private StringUtil()
    {
        
    }
    
    /**
     * Cuts str at each occurrence of pattern, keeping empty pieces; null or empty str gives an
     * empty list. Trace with ",": "a,b," gives ["a","b",""] and ",a" gives ["","a"].
     */
    public static List<String> splitString(String pattern, String str)
    {
        List<String> list = new ArrayList<String>();
        if (str == null || str.length() == 0)
        {
            return list;
        }
        for (int start = 0; start <= str.length(); start++)
        {
            int end = str.indexOf(pattern, start);
            if (end < 0)
            {
                end = str.length();
            }
            String substring = str.substring(start, end);
            list.add(substring);
            // start is left on the match, so the loop's increment moves it one character past a
            // one-character separator.
            start = end;
        }
        return list;
    }
    
    /**
     * Returns str unchanged if it fits; otherwise it builds a prefix one character at a time and
     * stops at the first character whose running width reaches maxWidth, keeping that character.
     * Example: every character is 10 px and maxWidth is 25, so "abcd" (40) becomes "abc" (30). If
     * rounding keeps the sum below maxWidth, the whole string is returned.
     */
    public static String ctrlStrLen(String str, int maxWidth, Paint paint)
    {
        float len = paint.measureText(str);
        if (len <= maxWidth)
        {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        String retstr = str;
        // accumulated width of the characters taken so far
        int width = 0;
        for (; i < str.length(); i++)
        {
            char c = str.charAt(i);
            sb = sb.append(c);
            // Each character is measured alone and the running sum is cast to int, so the total
            // can differ from measuring the whole string.
            width = (int) (width + paint.measureText(String.valueOf(c)));
            if (width >= maxWidth)
            {
                retstr = sb.toString();
                break;
            }
        }
        return retstr;
    }
    
    /**
     * Prepends spaces to every entry so the entries end at the same column, changing the array in
     * place and returning it. Length is the byte count in the platform default charset, so
     * multibyte characters weigh more than one. Each entry gets (max - own + 2) spaces: with byte
     * lengths 5 and 3 they get 2 and 4 spaces.
     */
    public static String[] matchStringLen(String[] timeText)
    {
        if (null == timeText || timeText.length == 0)
        {
            return timeText;
        }
        StringBuffer pre = new StringBuffer();
        float maxLen = timeText[0].getBytes().length;
        for (int i = 1; i < timeText.length; i++)
        {
            if (maxLen < timeText[i].getBytes().length)
            {
                maxLen = timeText[i].getBytes().length;
            }
        }
        for (int i = 0; i < timeText.length; i++)
        {
            float curlen = timeText[i].getBytes().length;
            pre.setLength(0);
            for (int j = 0; j <= maxLen - curlen + 1; ++j)
            {
                pre.append(" ");
            }
            String tempStr = pre.toString();
            timeText[i] = tempStr + timeText[i];
        }
        return timeText;
    }
    
    /**
     * Sets each view's left padding to the largest getLeft() among the views and resets top, right
     * and bottom padding to 0. getLeft() is 0 before layout, so the views should already be laid
     * out.
     */
    public static void matchViewLen(View[] timeText)
    {
        if (null == timeText || timeText.length == 0)
        {
            return;
        }
        int maxLen = timeText[0].getLeft();
        for (int i = 1; i < timeText.length; i++)
        {
            if (maxLen < timeText[i].getLeft())
            {
                maxLen = timeText[i].getLeft();
            }
        }
        for (int i = 0; i < timeText.length; i++)
        {
            timeText[i].setPadding(maxLen, 0, 0, 0);
        }
    }
    
    /**
     * "42" gives 42; null, "", " 42" or "4x" give -1, and text that fails to parse is also logged.
     */
    public static int parserReturnCodeToInt(String s)
    {
        try
        {
            return ("".equals(s) || null == s) ? -1 : Integer.valueOf(s).intValue();
        }
        catch (Exception e)
        {
            
            LogSDK.e("parser error.");
        }
        return -1;
    }
    
    public static boolean isStringEmpty(String s)
    {
        return null == s || "".equals(s);
    }
    
    public static boolean isNotEmpty(String s)
    {
        return !isStringEmpty(s);
    }
    
    public static String selectChinese(String s)
    {
        return selectChinese(s, false);
    }
    
    /**
     * Concatenates every character in U+4E00 to U+9FA5. With isNumReserved, digits that directly
     * follow such a character are kept too: "a中12b文3" gives "中文" or "中12文3", while "12中" gives "中"
     * either way. The pattern is compiled on every call.
     */
    private static String selectChinese(String s, boolean isNumReserved)
    {
        String string = "[一-龥]" + (isNumReserved ? "\\d*" : "");
        StringBuilder tmpS = new StringBuilder();
        Pattern pattern = Pattern.compile(string);
        Matcher matcher = pattern.matcher(s);
        while (matcher.find())
        {
            tmpS.append(matcher.group());
        }
        return tmpS.toString();
    }
    
    public static String selectChineseAndNum(String s)
    {
        return selectChinese(s, true);
    }

    public static int stringToInt(String str)
    {
        return stringToInt(str, COMMON_ERROR);
    }
    
    /**
     * Integer.parseInt accepts a leading sign ("+5", "-5"). Whitespace, decimals and values
     * outside the int range give defaultValue.
     */
    public static int stringToInt(String str, int defaultValue)
    {
        if (null != str)
        {
            try
            {
                return Integer.parseInt(str);
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    public static byte stringToByte(String str)
    {
        return stringToByte(str, DEFAULT_ERROR);
    }
    
    public static byte stringToByte(String str, byte defaultValue)
    {
        if (null != str)
        {
            try
            {
                return Byte.parseByte(str);
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Values outside -32768 to 32767 also give -1, which cannot be told apart from parsing "-1".
     */
    public static short stringToShort(String str)
    {
        if (null != str)
        {
            try
            {
                return Short.parseShort(str);
            }
            catch (NumberFormatException e)
            {
                return COMMON_ERROR;
            }
        }
        return COMMON_ERROR;
    }
    
    /**
     * True only for exactly "1"; "true", "01" and null give false.
     */
    public static boolean stringToBoolean(String str)
    {
        if (null != str)
        {
            try
            {
                return "1".equals(str);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }
    
    public static boolean stringToBool(String str, boolean defaultValue)
    {
        if (null != str)
        {
            try
            {
                return "0".equals(str);
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return defaultValue;
    }
    
    /**
     * If the character at index remove equals postfix, returns everything after it, which drops
     * the text before it too: ("+123", 0, '+') gives "123" and ("ab+1", 2, '+') gives "1". An
     * index out of range returns str unchanged, and null or empty returns "".
     */
    public static String remove(String str, int remove, final char postfix)
    {
        if (str == null || "".equals(str))
        {
            return "";
        }
        if (remove < 0 || remove >= str.length())
        {
            return str;
        }
        return postfix == str.charAt(remove) ? str.substring(remove + 1) : str;
    }
    
    public static String findStringElement(String src, String startFlg, String endFlg)
    {
        return findStringElement(src, startFlg, endFlg, null);
    }

    /**
     * Takes the first segment from findInnerElements that contains which, then returns the text
     * between the first pair of double quotes found from where tag ends. Example: text `<a id="x"
     * v="1"/>`, first "<a", last "/>", which `id="x"`, tag "v=" gives "1". Any empty argument is
     * logged and gives null.
     */
    public static String findInnerElement(String text, String first, String last, String tag, String which)
    {
        if (isStringEmpty(text) || isStringEmpty(first) || isStringEmpty(last)
            || isStringEmpty(tag) || isStringEmpty(which))
        {
            LogSDK.e("source:" + text + ",startTag:" + first + ",endTag:" + last + ",containTag:"
                + tag + ",whitch:" + which);
            return null;
        }
        String[] vias = findInnerElements(text, first, last);
        if (vias == null || vias.length == 0)
        {
            return null;
        }
        String via = null;
        for (String ia : vias)
        {
            if (ia.contains(which))
            {
                via = ia;
                break;
            }
        }
        if (via == null || !via.contains(tag))
        {
            return null;
        }
        int start = via.indexOf(tag) + tag.length(), len = via.length();
        // j holds the opening quote. The scan starts one character before the end of tag, so a tag
        // that ends in a quote, such as `v="`, counts that quote as the opening one.
        int j = -1, temp = start - 1;
        for (; temp < len; temp++)
        {
            if (via.charAt(temp) == '"')
            {
                if (j != -1)
                {
                    break;
                }
                j = temp;
            }
        }
        // When the loop ends without breaking, temp equals len, so it is set to -1 and the j >
        // temp check below returns null.
        if (temp >= len)
        {// no closing quote found
            temp = -1;
        }
        if (j < 0 || j > temp)
        {
            return null;
        }
        return via.substring(j + 1, temp);
    }
    
    /**
     * Collects every span from start through end in order: "<v>a</v>x<v>b</v>" with "<v>" and
     * "</v>" gives ["<v>a</v>", "<v>b</v>"]. It returns null if start is absent, and an empty
     * array if the first end comes before the first start.
     */
    public static String[] findInnerElements(String src, String start, String end)
    {
        if (isStringEmpty(src) || isStringEmpty(start) || isStringEmpty(end))
        {
            LogSDK.e("source:" + src + ",startTag:" + start + ",endTag:"
                + end);
            return null;
        }
        List<String> elements = new LinkedList<String>();
        // Both markers are searched in the same remaining text, so collection stops as soon as an
        // end precedes the next start or either marker is missing.
        int i = src.indexOf(start), j = src.indexOf(end);
        if (i == j || i < 0)
        {// 字符串没有找到
            return null;
        }
        while (i < j)
        {// 循环遍历字符数组，找到所有区间
            elements.add(src.substring(i, j + end.length()));
            // Dropping everything through the end marker makes the next search see only the text
            // that has not been consumed.
            src = src.substring(j + end.length());
            i = src.indexOf(start);
            j = src.indexOf(end);
            if (i == j || i < 0)
            {
                break;
            }
        }
        return elements.toArray(new String[elements.size()]);
    }

    public static String findStringElement(String src, String startFlg, String endFlg,
        String defaultString)
    {
        if (src == null)
        {
            return defaultString;
        }
        // The end is searched after startFlg. If startFlg is absent, istart is -1 and the default
        // is returned. "id=42;" with "id=" and ";" gives "42".
        int istart = src.indexOf(startFlg), iend = src.indexOf(endFlg, istart + startFlg.length());
        if (istart == -1 || iend == -1 || iend <= istart)
        {
            return defaultString;
        }
        return src.substring(istart + startFlg.length(), iend);
    }
    
    /**
     * Like findStringElement but anchored on the last startFlg: "a=1;a=2;" with "a=" and ";" gives
     * "2".
     */
    public static String findLastStringElement(String src, String startFlg, String endFlg,
        String defaultString)
    {
        if (src == null)
        {
            return defaultString;
        }
        int istart = src.lastIndexOf(startFlg), iend = src.indexOf(endFlg, istart + startFlg.length());
        if (istart == -1 || iend == -1 || iend <= istart)
        {
            return defaultString;
        }
        return src.substring(istart + startFlg.length(), iend);
    }
    
    /**
     * The default is returned both when the markers are missing and when the text between them is
     * not an int.
     */
    public static int findIntElement(String src, String startFlg, String endFlg,
        int defaultValue)
    {
        return stringToInt(findStringElement(src, startFlg, endFlg), defaultValue);
    }

    /**
     * Returns the text between the first ":" and the first "@", or up to the end if there is no
     * "@": "sip:1001@host" gives "1001". Text with no colon, or null, comes back unchanged.
     */
    public static String getPhoneToUri(String number)
    {
        if (null != number)
        {
            // 截取到号码部分
            int start = number.indexOf(":");
            if (start != -1)
            {
                int end = number.indexOf("@");
                if (-1 == end)
                {
                    end = number.length();
                }
                number = number.substring(start + 1, end);
            }
        }
        return number;
    }

    /**
     * Returns everything after the first "@", or after the first ":" if there is no "@":
     * "sip:1001@host:5060" gives "host:5060" and "tel:1001" gives "1001". Text with no colon comes
     * back unchanged.
     */
    public static String getAddrFromUri(String src)
    {
        if (null != src)
        {
            int start = src.indexOf(":");
            if (start != -1)
            {
                if (src.indexOf("@") >= 0)
                {
                    start = src.indexOf("@");
                }
                int end = src.length();

                src = src.substring(start + 1, end);
            }
        }
        return src;
    }

    /**
     * Returns everything after the first "@", or null if there is none; null input returns null.
     */
    public static String getAddrIpFromUri(String src)
    {
        if (null != src)
        {
            int start = src.indexOf("@");
            if (-1 == start)
            {
                return null;
            }
            
            int end = src.length();

            src = src.substring(src.indexOf("@") + 1, end);
        }
        return src;
    }

    /**
     * Like getAddrFromUri, then trims the port and parameters: "sip:1001@host:5060;transport=tcp"
     * gives "host".
     */
    public static String getDomainAddrFromUri(String src)
    {
        if (null != src)
        {
            int start = src.indexOf(":");
            if (start != -1)
            {
                if (src.indexOf("@") >= 0)
                {
                    start = src.indexOf("@");
                }
                int end = src.length();

                src = src.substring(start + 1, end);
                
                // The port cut comes first and also drops any ";" parameters after it. The ";" cut
                // applies only when no colon remains, so "host;transport=tcp" gives "host".
                end = src.indexOf(":");
                if(end != -1)
                {
                    src = src.substring(0, end);
                    
                    return src;
                }
                
                end = src.indexOf(";");
                if(end != -1)
                {
                    src = src.substring(0, end);
                    
                    return src;
                }
            }
        }
        return src;
    }

    /**
     * Returns the text between the first ":" and the first "@": "sip:1001@host" gives "1001", and
     * "1001" with neither mark is returned whole. If the "@" comes before the colon, the range is
     * negative and null is returned, as it is for null or empty input.
     */
    public static String getDisplayNumberFromURI(String uri)
    {
        if (StringUtil.isStringEmpty(uri))
        {
            return null;
        }
        int start = 0, end = uri.length();
        if (uri.contains(":"))
        {
            start = uri.indexOf(":") + 1;
        }
        if (uri.contains("@"))
        {
            end = uri.indexOf("@");
        }
        if (start == -1 || end < start)
        {
            return null;
        }
        return uri.substring(start, end);
    }
    
    /**
     * Removes parameters from the display number: "sip:1001;phone-context=x@host" becomes
     * "1001;phone-context=x" and then "1001".
     */
    public static String getOnlyCallNumberFromFullNumber(String num)
    {
        String number = getDisplayNumberFromURI(num);
        
        if (null != number && number.contains(LARGE_SEPARATOR))
        {
            return number.substring(0, number.indexOf(LARGE_SEPARATOR));
        }
        
        return number;
    }

    /**
     * Reads the <ret> element through findElemBool; when that element is absent the result is
     * false.
     */
    public static boolean getExeCmdResult(String text)
    {
        return findElemBool(text, "ret", false);
    }
    
    /**
     * The text between <elem> and </elem> is passed to stringToBool; defaultValue applies when
     * that text cannot be found.
     */
    public static boolean findElemBool(String text, String elem, boolean defaultValue)
    {
        return stringToBool(findElemString(text, elem, null), defaultValue);
    }
    
    public static int findElemInt(String text, String elem, int defaultValue)
    {
        return stringToInt(findElemString(text, elem, null), defaultValue);
    }
    
    /**
     * Returns the text inside the first <elem>...</elem>: "<ret>0</ret>" with "ret" gives "0".
     * Opening tags that carry attributes, such as <ret a="1">, are not found.
     */
    public static String findElemString(String text, String elem, String defaultValue)
    {
        if (null == text)
        {
            return defaultValue;
        }
        
        final String startFlg = "<" + elem + ">";
        final String endFlg = "</" + elem + ">";
        
        int startIndex = text.indexOf(startFlg);
        // The closing tag is searched from the opening tag's position, so a closing tag that
        // appears earlier is ignored.
        int endIndex = text.indexOf(endFlg, startIndex);
        if (-1 == startIndex || -1 == endIndex || endIndex <= startIndex)
        {
            return defaultValue;
        }
        
        return text.substring(startIndex + startFlg.length(), endIndex);
    }
    
    /**
     * From the first occurrence of elem, returns the text between the next two double quotes:
     * `name="bob" id="7"` with "id=" gives "7". A single quote or empty quotes (`id=""`) give
     * defaultValue.
     */
    public static String findElemStringEqual(String src, String elem, String defaultValue)
    {
        if (null == src || !src.contains(elem))
        {
            return defaultValue;
        }
        
        int tempStart = src.indexOf(elem);
        int start = -1;
        int end = -1;
        for (int i = tempStart; i < src.length(); i++)
        {
            if ('"' == src.charAt(i) && start == -1)
            {
                start = i + 1;
            }
            else if ('"' == src.charAt(i))
            {
                end = i;
                break;
            }
        }
        
        if (end <= start)
        {
            return defaultValue;
        }
        
        return src.substring(start, end);
    }

    /**
     * When not matching fully, one leading "+" is removed from each number. If either number is
     * then shorter than 8 characters they must be equal; otherwise one must end with the other:
     * "+4412345678" matches "12345678", but "1234567" does not match "01234567".
     */
    public static boolean matches(String number1, String number2, boolean isFullMatch)
    {
        if (StringUtil.isStringEmpty(number1) || StringUtil.isStringEmpty(number2))
        {
            return false;
        }
        
        if (isFullMatch)
        {
            return number1.equals(number2);
        }
        
        if (number1.startsWith("+"))
        {
            number1 = number1.substring(1);
        }
        
        if (number2.startsWith("+"))
        {
            number2 = number2.substring(1);
        }
        
        if (number1.length() < 8 || number2.length() < 8)
        {
            return number1.equals(number2);
        }
        return number1.endsWith(number2) || number2.endsWith(number1);
    }

    /**
     * Entries may be PhoneInfo objects (compared by getNumber()) or Strings; nulls are skipped,
     * and other types never match because their match value stays null. The loop stops at the
     * first match, and an empty or null list gives false.
     */
    public static boolean matches(String number, List<Object> toMatch, boolean isFullMatch)
    {
        if (null == toMatch || toMatch.isEmpty())
        {
            return false;
        }
        
        boolean isExists = false;
        
        for (Object object : toMatch)
        {
            if (null == object)
            {
                continue;
            }
            
            String match = null;
            
            if (object instanceof PhoneInfo)
            {
                match = ((PhoneInfo)object).getNumber();
            }
            else if (object instanceof String)
            {
                match = (String)object;
            }
            
            if (isExists || matches(number, match, isFullMatch))
            {
                isExists = true;
            }
            
            if (isExists)
            {
                break;
            }
        }
        
        return isExists;
    }
    
    public static long findLongElement(String src, String startFlg, String endFlg)
    {
        return stringToLong(findStringElement(src, startFlg, endFlg));
    }
    
    /**
     * Returns -1 for null, empty or unparsable text, and also when the text is "-1".
     */
    public static long stringToLong(String string)
    {
        long number = -1;

        if (TextUtils.isEmpty(string))
        {
            return number;
        }

        try
        {
            number = Long.parseLong(string);
        }
        catch (NumberFormatException e)
        {
            number = -1;
        }

        return number;
    }
    
    public static boolean isIPAddress(String ip)
    {
        if (isStringEmpty(ip))
        {
            return false;
        }
        Pattern pattern = null;
        if (ip.contains(":"))
        {
            String regex = IPREGEX + PORTREGEX + ENDREGX;
            pattern = Pattern.compile(regex);
        }
        else
        {
            String regex = IPREGEX + ENDREGX;
            pattern = Pattern.compile(regex);
        }
        Matcher matcher = pattern.matcher(ip);
        
        return matcher.matches();
    }
    
     /**
      * Text after the last backslash is taken as the number ("CORP\\1001" becomes "1001"). A
      * number that contains "@" anywhere but at the end is returned as is, a trailing "@" gets
      * domain appended, and anything else gets "@" + domain appended. number must be non-empty.
      */
     public static String getSipUri(String number, String domain)
    {
        if (isNotEmpty(number) && number.contains("\\"))
        {
            number = number.substring(number.lastIndexOf("\\") + 1);
        }
        int length = number.length();
        if (number.contains("@") && ('@' != number.charAt(length - 1)))
        {
            return number;
        }
        if ('@' == number.charAt(length - 1))
        {
            return number + domain;
        }
        return number + "@" + domain;
    }
     
     public static String getIpAddrFromUri(String uri)
     {
         if (StringUtil.isStringEmpty(uri))
         {
             return uri;
         }
         int start = 0, end = uri.length();
         if (uri.contains(":"))
         {
             end = uri.indexOf(":");
         }
         if (end <= start)
         {
             return uri;
         }
         return uri.substring(start, end);
     }
    
    public static String getIpPortFromUri(String uri)
    {
        if (StringUtil.isStringEmpty(uri))
        {
            return uri;
        }
        int start = 0, end = uri.length();
        if (uri.contains(":"))
        {
            start = uri.indexOf(":") + 1;
        }
        if (start == -1 || end <= start)
        {
            return uri;
        }
        return uri.substring(start, end);
    }
    
    public static String filterSpecialChar(String codeStr)
    {
        if (TextUtils.isEmpty(codeStr))
        {
            return codeStr;
        }
        
        // Inside a character class the parentheses are literal, so digits, "+", "*", "#", "(" and
        // ")" are kept: "(010) 12-3#" becomes "(010)123#".
        Matcher m = Pattern.compile("[^(0-9+*#)]").matcher(codeStr);
        
        return m.replaceAll("");
    }
    
    /**
     * Turns comma-separated decimal codes into characters: "72,105" gives "Hi". Text without a
     * comma, even a single code such as "72", comes back unchanged. A part that is not an integer
     * throws NumberFormatException to the caller.
     */
    public static String asciiToString(String value)
    {
        if (isStringEmpty(value))
        {
            return value;
        }
        if (!value.contains(","))
        {
            return value;
        }
        
        StringBuffer sbu = new StringBuffer();
        String[] chars = value.split(",");
        for (int i = 0; i < chars.length; i++)
        {
            sbu.append((char)Integer.parseInt(chars[i]));
        }
        return sbu.toString();
    }

    public static boolean checkSameSegment(String ip1, String ip2, String mask)
    {
        if (!(isIPAddress(ip1) && isIPAddress(ip2) && isIPAddress(mask)))
        {
            return false;
        }
        
        int ipValue1 = getIpV4Value(ip1);
        int ipValue2 = getIpV4Value(ip2);
        int maskValue = getIpV4Value(mask);
        
        return (ipValue1 & maskValue) == (ipValue2 & maskValue);
    }
    
    public static int getIpV4Value(String strIP)
    {
        byte[] b = getIpV4Bytes(strIP);
        return b[3] & 0xFF | (b[2] << 8) & 0xFF00 | (b[1] << 16) & 0xFF0000
            | (b[0] << 24) & 0xFF000000;
    }
    
    private static byte[] getIpV4Bytes(String strIP)
    {
        try
        {
            String[] strTemp = strIP.split("\\.");
            byte[] bRet = new byte[strTemp.length];
            for (int i = 0; i < bRet.length; i++)
            {
                // Each part keeps only its low eight bits, so "256" becomes 0.
                bRet[i] = (byte)(Integer.parseInt(strTemp[i], 10) & 0xFF);
            }
            return bRet;
        }
        catch (Exception e)
        {
            // Any parse failure gives four zero bytes, which read as 0.0.0.0.
            return new byte[4];
        }
    }

    /**
     * Returns the highest number of times any single character occurs anywhere in the text,
     * adjacent or not: "aabca" gives 3, "abc" gives 1, and null or empty gives 0.
     */
    public static int getRepeatCharMaxCount(String accountNumber)
    {
        int repeatCount = 0;
        
        if (isStringEmpty(accountNumber))
        {
            return repeatCount;
        }
        
        repeatCount = 1;
        char[] accountNums = accountNumber.toCharArray();
        Map<Character, Integer> temp = new TreeMap<Character, Integer>();
        for(int i=0; i<accountNums.length; i++)
        {
            if(!temp.containsKey(accountNums[i]))
            {
                temp.put(accountNums[i], 1);
            }
            else
            {
                int count = temp.get(accountNums[i]);
                temp.put(accountNums[i], ++count);
                if(repeatCount < count)
                {
                    repeatCount = count;
                }
            }
        }
        
        return repeatCount;
    }

    /**
     * Counts the characters of accountNumber that do not occur in originalString, counting repeats
     * each time: ("abc", "abxx") gives 2. If either argument is null it returns -1.
     */
    public static int getDifferenceCharsCount(String originalString, String accountNumber)
    {
        if (null == originalString || null == accountNumber)
        {
            return -1;
        }
        
        char[] accountNums = accountNumber.toCharArray();
        int differentCharsCount = 0;
        for(int i=0; i<accountNums.length; i++)
        {
            if(originalString.contains(accountNums[i]+""))
            {
                continue;
            }
            differentCharsCount++;
        }
        
        return differentCharsCount;
    }

    /**
     * "a,b;c" gives ["a","b","c"]. String.split drops trailing empty pieces, so "a;b;" gives
     * ["a","b"]; null or empty input gives null.
     */
    public static String[] splitString(String address)
    {
        if (isStringEmpty(address))
        {
            return null;
        }
        
        if (address.contains(SMALL_SEPARATOR))
        {
            address = address.replaceAll(SMALL_SEPARATOR, LARGE_SEPARATOR);
        }
        return address.split(LARGE_SEPARATOR);
    }
    
    /**
     * 匹配两个号码，忽略sip:前缀、域名和tel:前缀
     */
    public static boolean isSameMediaxAccount(String number1, String number2)
    {
        if (isStringEmpty(number1) || isStringEmpty(number2))
        {
            return false;
        }
        
        // Only number1 is normalized step by step; number2 is compared as given, so argument order
        // matters. ("sip:1001@host", "tel:1001") matches at the last step, but the reverse order
        // gives false.
        boolean isSame = number2.equals(number1);
        if (isSame)
        {
            return true;
        }
        
        // 去掉号码中的sip：前缀
        String tempNumber = number1.replace("sip:", "");
        
        // replace removes every "sip:" in the text, not only a leading one.
        isSame = number2.equals(tempNumber);
        if (isSame)
        {
            return true;
        }
        
        int atIndex = tempNumber.indexOf("@");
        // The domain is cut at the first "@".
        String numberWithOutDomain = atIndex >= 0 ? tempNumber.substring(0, atIndex) : tempNumber;
        isSame = number2.equals(numberWithOutDomain);
        if (isSame)
        {
            return true;
        }
        
        String phoneNumber = "tel:" + numberWithOutDomain;
        isSame = number2.equals(phoneNumber);
        if (isSame)
        {
            return true;
        }
        return false;
    }

    /**
     * A length of 0 becomes 10, and a negative length gives an empty string. Each character is
     * drawn independently from RANDOM_RANGE.
     */
    public static String getSecureRandomString(int length)
    {
        if (length == 0)
        {
            length = 10;
        }
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            sb.append(RANDOM_RANGE.charAt(random.nextInt(RANDOM_RANGE.length())));
        }
        return sb.toString();
    }

    /**
     * Keeps only the last character, so "12345" gives "5"; null or empty gives null.
     */
    public static String filterLog(String text)
    {
        if (isNotEmpty(text))
        {
            return String.valueOf(text.charAt(text.length() - 1));
        }
        return null;
    }
    
    /**
     * "00120" gives 120 and "000" gives 0; null or empty gives 0.
     */
    public static int getDuration(String string)
    {
        if(StringUtil.isStringEmpty(string))
        {
            return 0;
        }
        
        StringBuilder number = new StringBuilder();
        char[] chars = string.toCharArray();
        
        // skip leading zeros
        for(char c : chars)
        {
            if(number.toString().isEmpty())
            {
                // 0x30 is '0'. Zeros are dropped only until the first other character; later zeros
                // are kept.
                if(c != 0x30)
                {
                    number.append(c);
                }
            }
            else
            {
                number.append(c);
            }
        }
        
        // Text left over that is not a plain integer, such as "0a", makes Integer.valueOf throw
        // NumberFormatException to the caller.
        return StringUtil.isNotEmpty(number.toString()) ? Integer.valueOf(number.toString()) : 0;
    }

    /**
     * 解析IP地址(包括IP、域名等)
     */
    public static String[] parserIPAddress(String text)
    {
        InetAddress[] inetAddress = null;

        try
        {
            // getAllByName may make a DNS query for host names, so this call can block on the
            // network.
            inetAddress = InetAddress.getAllByName(text);
        }
        catch (Exception e)
        {
            LogSDK.e("InetAddress.getAllByName exception");
        }

        if (null != inetAddress)
        {
            String[] addr = new String[inetAddress.length];
            for (int i = 0; i < inetAddress.length; i++)
            {
                // Null entries in the lookup result leave the matching slot in addr null.
                if (null != inetAddress[i])
                {
                    addr[i] = inetAddress[i].getHostAddress();
                }
            }
            return addr;
        }
        else
        {
            // When resolution fails, the caller gets the input text back as the only entry.
            return new String[] { text };
        }
    }
}
