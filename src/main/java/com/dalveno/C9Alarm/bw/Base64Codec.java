/*
 * Converts byte arrays to and from standard Base64 text, using the usual 64-character alphabet and
 * '=' padding. encode packs each three input bytes into a 24-bit int, emits four characters, and
 * inserts a space after every fifteen groups. decode sends the characters through decodeTo into an
 * in-memory stream, skipping whitespace between four-character groups and stopping at the first
 * padding character. The only state is the constant alphabet table.
 */
package com.dalveno.C9Alarm.bw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Base64Codec
{

    /**
     * Index i is the character for the 6-bit value i, and decodeChar is the inverse mapping.
     */
    private static final char[] BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode ( byte[] data )
    {
        int len = data.length;

        StringBuffer buf = new StringBuffer(( data.length * 3 ) / 2);

        int end = len - 3;
        int i = 0;
        int nbChars = 0;
        while ( i <= end )
        {
            // Example: the bytes 'M','a','n' give d = 0x4D616E, whose four 6-bit slices 19, 22, 5
            // and 46 pick "TWFu".
            int d =
                    ( ( data[i] & 0x0ff ) << 16 )
                            | ( ( data[i + 1] & 0x0ff ) << 8 )
                            | ( data[i + 2] & 0x0ff );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 6 ) & 0x3f]);
            buf.append(BASE64_CHARS[d & 0x3f]);

            i += 3;
            // nbChars counts full groups since the last space. Because of the post-increment, the
            // space follows the fifteenth group, which is every 60 characters. decodeTo accepts
            // this because it skips characters <= ' '.
            if ( nbChars++ >= 14 )
            {
                nbChars = 0;
                buf.append(" ");
            }
        }
        // If two bytes are left, three characters and one '=' are written; for example "Ma" gives
        // 0x4D6100, which becomes "TWE=". One byte left gives two characters and "==". With none
        // left nothing is added, so empty input returns "".
        if ( i == len - 2 )
        {
            int d =
                    ( ( data[i] & 0x0ff ) << 16 )
                            | ( ( data[i + 1] & 255 ) << 8 );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 6 ) & 0x3f]);
            buf.append("=");
        }
        else if ( i == len - 1 )
        {
            int d = ( ( data[i] & 0x0ff ) << 16 );

            buf.append(BASE64_CHARS[( d >> 18 ) & 0x3f]);
            buf.append(BASE64_CHARS[( d >> 12 ) & 0x3f]);
            buf.append("==");
        }

        return buf.toString();
    }

    /**
     * Maps '=' to 0 so that a padded group can still be summed like any other. Any character
     * outside the alphabet throws a RuntimeException.
     */
    private static int decodeChar ( char c )
    {
        if ( ( c >= 'A' ) && ( c <= 'Z' ) )
        {
            return c - 'A';
        }
        else if ( ( c >= 'a' ) && ( c <= 'z' ) )
        {
            return ( c - 'a' ) + 26;
        }
        else if ( ( c >= '0' ) && ( c <= '9' ) )
        {
            return ( ( c - '0' ) + 26 ) + 26;
        }
        else
        {
            switch ( c )
            {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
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
            // Turns the checked IOException into an unchecked exception with no message, so decode
            // declares no checked exceptions.
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try
        {
            bos.close();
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
            // Whitespace is skipped only between groups. Each group must then be four consecutive
            // characters, or charAt runs past the end and throws.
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
            // '=' in the third position means the group held one real byte, and '=' in the fourth
            // means two. The loop then breaks, so any text after the padding is ignored.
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
