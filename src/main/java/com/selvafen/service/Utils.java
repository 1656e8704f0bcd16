/*
 * Static helpers for the service layer: a request signature built from a token and nonce, plus
 * device identifiers read from Build, the network interfaces and /proc/cpuinfo. Each identifier
 * getter returns an empty string rather than null when nothing is found or reading fails.
 */
package com.selvafen.service;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class Utils {

    /**
     * Signs a request: the SHA-256 digest of the token followed by the nonce, as lowercase hex.
     */
    public static String getSignature(String token, String nonc) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((token + nonc).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and formatting with %02x give two digits per byte, so the
                // result is always 64 characters; for example, byte -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide SHA-256 and UTF-8, so the checked exceptions are
            // wrapped as unchecked ones.
            throw new RuntimeException(e);
        }
    }

    public static String getSerialId() {
        String serial = Build.SERIAL;
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * The hardware address of the first network interface that has one, as aa:bb:cc:dd:ee:ff.
     */
    public static String getMacAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address are passed over. Which one counts as first
                // depends on the order NetworkInterface lists them on the device.
                if (mac != null && mac.length > 0) {
                    StringBuilder addr = new StringBuilder();
                    for (byte b : mac) {
                        addr.append(addr.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return addr.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The CPU serial from /proc/cpuinfo.
     */
    public static String getCpuId() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line starting with Serial counts, and its value is the trimmed
                // text after the colon. If the line has no colon, indexOf gives -1 and the whole
                // line is returned trimmed.
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }
}
