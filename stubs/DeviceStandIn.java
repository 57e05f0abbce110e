package stubs;

/*
 * DeviceStandIn: a plain stand-in for a smart socket / RF gateway, for testing only. It is NOT a
 * real device and sends no replies. It listens on UDP (default port 8530, bound to 0.0.0.0 so that
 * loopback broadcasts to 127.255.255.255 also arrive) and prints every packet it receives as one
 * line: sender address:port, length and the bytes in hex. Runs until killed.
 *
 * Run:  java stubs/DeviceStandIn.java [--port 8530]
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class DeviceStandIn {

    public static void main(String[] args) throws IOException {
        int port = 8530;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else {
                throw new IllegalArgumentException("usage: java stubs/DeviceStandIn.java [--port N]");
            }
        }
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("0.0.0.0", port))) {
            System.out.println("DeviceStandIn listening on UDP 0.0.0.0:" + port);
            byte[] buf = new byte[65535];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < packet.getLength(); i++) {
                    hex.append(i == 0 ? "" : " ").append(String.format("%02x", buf[packet.getOffset() + i] & 0xff));
                }
                System.out.println("from " + packet.getAddress().getHostAddress() + ":" + packet.getPort()
                        + " len " + packet.getLength() + ": " + hex);
            }
        }
    }
}
