/*
 * Stand-in for oracle.sysman.util.jdk.StringUtil, the management service's string helpers: the
 * hex text of a byte array.
 */
package oracle.sysman.util.jdk;

public class StringUtil
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the bytes as hex text, two lower-case digits per byte, for example {0x0a, 0xff} as
     * "0aff".
     */
    public static String byteArrayToAsciiString(byte[] bytes)
    {
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            buf.append(HEX[(bytes[i] >> 4) & 0xf]);
            buf.append(HEX[bytes[i] & 0xf]);
        }
        return buf.toString();
    }
}
