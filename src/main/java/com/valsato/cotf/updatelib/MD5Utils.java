/*
 * Computes a file's MD5 by streaming the file through MessageDigest in 1 KB chunks, and renders
 * the digest as uppercase hexadecimal.
 */
package com.valsato.cotf.updatelib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {




    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // High nibble, then low: byte 0x3C gives '3' then 'C', and a 16-byte digest gives 32
            // characters. Masking first stops a negative byte from sign-extending.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String getFileMD5(String filePath) {
        byte[] buffer = new byte[1024];
        int len;

        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            return toHexString(messageDigest.digest());
        } catch (Exception e) {
            System.out.println("error" + e);
        }
        return null;
    }



}
