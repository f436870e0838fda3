/*
 * Creates XML pull parsers from XmlPullParserFactory, returning null if creation fails. It also
 * closes a stream and clears a parser's input, ignoring any exception.
 */
package com.huawei.utils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class Xml
{
    public static int len, base64Length;
    
    private Xml()
    {
        
    }
    
    public static XmlPullParser getXmlPullParserInstance()
    {
        XmlPullParser parser = null;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch(XmlPullParserException e)
        {
            parser = null;
        }
        return parser;
    }

    /**
     * Runs both steps even if closing the stream fails; either argument may be null.
     * setInput(null) clears the parser's input.
     */
    public synchronized static void close(InputStream is, XmlPullParser parser)
    {
        if (is != null)
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
            }
        }

        if (parser != null)
        {
            try
            {
                parser.setInput(null);
            }
            catch (XmlPullParserException e)
            {
            }
        }
    }
}
