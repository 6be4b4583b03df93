/*
 * Converts between bytes and Base64-style text. encode packs each 3 input bytes into 4 six-bit
 * indices looked up in encodeTable and pads the last group with byte 0x3d. decode maps characters
 * back to six-bit values, skips whitespace, accepts both + or - for 62 and / or _ for 63, and
 * returns null on malformed input.
 */
package com.ucweb.union.base.util;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {
    private static final byte[] encodeTable = new byte[] {
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E,
            0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62,
            0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70,
            0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33,
            0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2B, 0x2F
    };

    @SuppressWarnings("unused")
    private static final byte[] urlSafeTable = new byte[] {
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E,
            0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62,
            0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70,
            0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33,
            0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2D, 0x5F
    };

    public static String encode(byte[] in) {
        return encodeWithTable(in, encodeTable);
    }

    private static String encodeWithTable(byte[] in, byte[] charTable) {
        // Upper bound on the output size: n=1 gives 4, n=3 gives 6 and n=5 gives 9, never fewer
        // than the 4 bytes written per started group. Only the first index bytes become the
        // string.
        int outLen = (((in.length + 2) << 2) / 3);
        byte[] out = new byte[outLen];
        int i = 0, index = 0;
        for (i = 0; i < in.length - in.length % 3;) {
            out[index++] = charTable[(in[i] & 0xff) >> 2];
            out[index++] = charTable[((in[i] & 3) << 4) | ((in[i + 1] & 0xff) >> 4)];
            out[index++] = charTable[((in[i + 1] & 0x0f) << 2) | ((in[i + 2] & 0xff) >> 6)];
            out[index++] = charTable[(in[i + 2] & 0x3f)];
            i += 3;
        }

        // Example: the single byte 0xFF gives indices 63 and 48, followed by two padding bytes.
        switch (in.length % 3) {
            case 1:
                out[index++] = charTable[(in[i] & 0xff) >> 2];
                out[index++] = charTable[(in[i] & 3) << 4];
                out[index++] = 0x3d;
                out[index++] = 0x3d;
                break;
            case 2:
                out[index++] = charTable[(in[i] & 0xff) >> 2];
                out[index++] = charTable[((in[i] & 3) << 4) | ((in[i + 1] & 0xff) >> 4)];
                out[index++] = charTable[((in[i + 1] & 0x0f) << 2)];
                out[index++] = 0x3d;
                break;
        }

        try {
            return new String(out, 0, index, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            // US-ASCII is a charset every Java platform must support, so this is not reached in
            // practice.
            throw new AssertionError(ex);
        }
    }

    public static byte[] decode(String in) {
        int iOff = 0, iLen = in.length();
        // Trailing padding and whitespace are trimmed first, so they do not count towards the
        // output size. In the middle, whitespace is skipped but padding makes decode return null.
        while (iLen > 0) {
            char ch = in.charAt(iOff + iLen - 1);
            if (ch != '=' && ch != '\n' && ch != '\r' && ch != ' ' && ch != '\t') {
                break;
            }
            iLen--;
        }

        // Six bits per remaining character, rounded down: 3 characters give 2 bytes. Inner
        // whitespace makes this too large, which the copy at the end corrects.
        int oLen = (int) (iLen * 6L / 8L);
        byte[] out = new byte[oLen];
        int ip = iOff;

        int buffer = 0;
        int bufCount = 0, oIndex = 0;
        while (ip < iOff + iLen) {
            int c = in.charAt(ip++);
            int d = 0;
            if (c >= 'A' && c <= 'Z') {
                d = (c - 'A');
            } else if (c >= 'a' && c <= 'z') {
                d = (26 + c - 'a');
            } else if (c >= '0' && c <= '9') {
                d = (52 + c - '0');
            } else if (c == '+' || c == '-') {
                d = 62;
            } else if (c == '/' || c == '_') {
                d = 63;
            } else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            } else {
                return null;
            }
            // buffer keeps shifting left, and older bits overflow out of the int. Only its low 24
            // bits are read, one full group every four characters.
            buffer = (buffer << 6) | (byte) d;
            bufCount++;
            if ((bufCount % 4) == 0) {
                out[oIndex++] = (byte) (buffer >> 16);
                out[oIndex++] = (byte) (buffer >> 8);
                out[oIndex++] = (byte) (buffer);
            }
        }

        // A leftover single character carries only 6 bits, too few for a byte, so the input is
        // rejected. Two leftover characters give one byte, and three give two.
        switch (bufCount % 4) {
            case 1:
                return null;
            case 2:
                // The 12 held bits are moved up and shifted back down so that their top 8 form the
                // byte.
                out[oIndex++] = (byte) ((buffer << 12) >> 16);
                break;
            case 3:
                buffer = (buffer << 6);
                out[oIndex++] = (byte) (buffer >> 16);
                out[oIndex++] = (byte) (buffer >> 8);
                break;
            default:
                break;
        }
        if (oIndex == out.length) {
            return out;
        }

        // Shrinks the array when inner whitespace made the size estimate too large.
        byte[] temp = new byte[oIndex];
        System.arraycopy(out, 0, temp, 0, oIndex);
        return temp;
    }
}
