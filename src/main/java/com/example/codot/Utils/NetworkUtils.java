package com.example.codot.Utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    /**
     * Gets the MAC address of a specific network interface (e.g., "wlan0").
     *
     * @param interfaceName The name of the network interface (e.g., "wlan0" for Wi-Fi), or null for the first one with a hardware address.
     * @return The MAC address as a String, or null if not found/error.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null name accepts the first interface that has a hardware address.
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) continue;

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // A negative byte formats as its unsigned value, so -1 gives "ff".
                    macAddress.append(String.format("%02x:", b));
                }

                if (macAddress.length() > 0) {
                    // This drops the trailing colon. An empty address stays an empty string.
                    macAddress.setLength(macAddress.length() - 1);
                }

                return macAddress.toString().toUpperCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
