package com.pelralia.bachmannsmart.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.pelralia.bachmannsmart.MyApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Addresses of the Wi-Fi network the phone is on.
 */
public class NetworkAddress {

    /** The network's broadcast address from the DHCP info, or null with no Wi-Fi address. */
    public static InetAddress getBroadcastAddress() {
        WifiManager wifi = (WifiManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        // DhcpInfo holds addresses with the first byte lowest
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) (broadcast >> (k * 8));
        }
        try {
            return InetAddress.getByAddress(quads);
        } catch (UnknownHostException ex) {
            return null;
        }
    }
}
