package com.dalveno.C9Alarm.bw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Base64Codec
{

    private static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode ( byte[] data )
    {
        int start = 0;
        int len = data.length;

        StringBuffer buf = new StringBuffer(( data.length * 3 ) / 2);

        int end = len - 3;
        int i = start;
        int nbChars = 0;
        while ( i <= end )
        {
            int d =
                    ( ( ( (int) data[i] ) & 0x0ff ) << 16 )
                            | ( ( ( (int) data[i + 1] ) & 0x0ff ) << 8 )
                            | ( ( (int) data[i + 2] ) & 0x0ff );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 6 ) & 0x3f]);
            buf.append(BASE64_CHARS[d & 0x3f]);

            i += 3;
            if ( nbChars++ >= 14 )
            {
                nbChars = 0;
                buf.append(" ");
            }
        }
        if ( i == start + len - 2 )
        {
            int d =
                    ( ( ( (int) data[i] ) & 0x0ff ) << 16 )
                            | ( ( ( (int) data[i + 1] ) & 255 ) << 8 );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 6 ) & 0x3f]);
            buf.append("=");
        }
        else if ( i == start + len - 1 )
        {
            int d = ( ( ( (int) data[i] ) & 0x0ff ) << 16 );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
    }

    private static int decodeChar ( char F )
    {
        if ( ( F >= 'A' ) && ( F <= 'Z' ) )
        {
            return F - 'A';
        }
        else if ( ( F >= 'a' ) && ( F <= 'z' ) )
        {
            return ( F - 'a' ) + 26;
        }
        else if ( ( F >= '0' ) && ( F <= '9' ) )
        {
            return ( ( F - '0' ) + 26 ) + 26;
        }
        else
        {
            switch ( F )
            {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + F);
            }
        }
    }

    /**
     * Decodes the given Base64 encoded String to a new byte array. The byte
     * array holding the decoded data is returned.
     */
    public static byte[] decode ( String s )
    {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            decodeTo(s, bos);
        }
        catch(IOException e)
        {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try
        {
            bos.close();
            bos = null;
        }
        catch(IOException ex)
        {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeTo ( String s, OutputStream out )
            throws IOException
    {
        int i = 0;

        int len = s.length();

        while ( true )
        {
            while ( ( i < len ) && ( s.charAt(i) <= ' ' ) )
            {
                // Skip whitespace
                i++;
            }

            if ( i == len )
            {
                break;
            }

            int tri =
                    ( decodeChar(s.charAt(i)) << 18 )
                            + ( decodeChar(s.charAt(i + 1)) << 12 )
                            + ( decodeChar(s.charAt(i + 2)) << 6 )
                            + ( decodeChar(s.charAt(i + 3)) );

            out.write(( tri >> 16 ) & 255);
            if ( s.charAt(i + 2) == '=' )
            {
                break;
            }
            out.write(( tri >> 8 ) & 255);
            if ( s.charAt(i + 3) == '=' )
            {
                break;
            }
            out.write(tri & 255);

            i += 4;
        }
    }
}
