/*
 * Turns device commands into UDP datagrams on port 8530 and sends them, either as broadcasts on
 * the local network or to one device's IP address. Callers get the one shared object through
 * getInstance and call a public send method. That method gets the command's bytes from
 * CommandBuilder and hands them to sendBroadcast or sendTo. Neither keeps a socket between calls:
 * each opens a DatagramSocket, sends one packet and closes it, so the object holds no state beyond
 * its own reference and calls may come in any order. Discovery goes by broadcast; per-device
 * actions and settings go by unicast to the address the Device reports.
 */
package com.pelralia.bachmannsmart.engine;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelralia.bachmannsmart.MyApplication;
import com.pelralia.bachmannsmart.domain.AntiThief;
import com.pelralia.bachmannsmart.domain.Device;
import com.pelralia.bachmannsmart.domain.TimeSwitcher;
import com.pelralia.bachmannsmart.util.NetworkAddress;
import com.pelralia.droid.util.ByteUtil;
import com.pelralia.droid.util.CheckUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method does its socket work on the calling thread and blocks until the send returns or
 * fails; sendDeviceRepeated also sleeps between rounds.
 */
public class UdpSender {
    
    /**
     * Created lazily by getInstance on first use and reused after that; the class has no other
     * field, so all methods share nothing but this reference.
     */
    private static UdpSender instance = null;
    
    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private UdpSender(){
    }
    
    public static UdpSender getInstance(){
        // The first call creates the object; each later call returns that same one.
        if(instance == null){
            instance = new UdpSender();
        }
        return instance;
    }
    
    /**
     * Sends data as one broadcast datagram to port 8530 from a fresh socket. Empty data returns at
     * once, before any socket is opened. If the socket cannot be created the error is only logged
     * and no packet goes out. A send failure is logged too, and the socket is still closed.
     * Nothing is returned or thrown, so a caller cannot tell whether the packet left.
     */
    private void sendBroadcast(byte[] data){
        if(ByteUtil.isEmpty(data))
            return;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // With SO_BROADCAST off, the system refuses a send to a broadcast address, so this has
            // to be set before send.
            socket.setBroadcast(true);
        } catch (SocketException ex) {
            Log.e("UdpSender", ex.getMessage(), ex);
        }
        if(socket != null){
            // DatagramPacket wraps the caller's array without copying it, so the bytes should stay
            // unchanged until send returns.
            DatagramPacket dp = new DatagramPacket(data, data.length);
            InetAddress ia;
            try {
                if(NetworkAddress.getBroadcastAddress() == null){
                    ia = InetAddress.getByName("255.255.255.255");
                }else{
                    ia = NetworkAddress.getBroadcastAddress();
                }
                dp.setAddress(ia);
            } catch (UnknownHostException ex) {
                Log.e("UdpSender", ex.getMessage(), ex);
            }
            // Port 8530 is the destination of every datagram this class sends, broadcast or
            // unicast.
            dp.setPort(8530);
            try {
                socket.send(dp);
            } catch (IOException ex) {
                Log.e("UdpSender", ex.getMessage(), ex);
            } finally{
                // Closing in finally frees the socket whether or not send threw, so repeated calls
                // do not pile up open sockets.
                socket.close();
            }
        }
    }
    
    /**
     * Sends data as one unicast datagram to ip on port 8530 from a fresh socket. It returns
     * without opening anything if data or ip is empty, so a per-device method below sends nothing
     * for a device whose IP string is empty. Errors are logged and swallowed the same way as in
     * sendBroadcast.
     */
    private void sendTo(byte[] data, String ip){
        if(ByteUtil.isEmpty(data) || CheckUtil.isEmpty(ip)){
            return;
        }
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(false);   //not broadcast
        } catch (SocketException ex) {
            Log.e("UdpSender", ex.getMessage(), ex);
        }
        if(socket != null){
            DatagramPacket dp = new DatagramPacket(data, data.length);
            InetAddress ia;
            try {
                // getByName takes a numeric address string as it is; a host name would instead be
                // resolved, which can block the caller.
                ia = InetAddress.getByName(ip);
                dp.setAddress(ia);
            } catch (UnknownHostException ex) {
                Log.e("UdpSender", ex.getMessage(), ex);
            }
            dp.setPort(8530);
            try {
                socket.send(dp);
            } catch (IOException ex) {
                Log.e("UdpSender", ex.getMessage(), ex);
            } finally {
                socket.close();
            }
        }
    }
    
    /**
     * Broadcasts two discovery packets from CommandBuilder.buildSearchCommand, one built with true
     * and one with false as the first argument. Nothing is built or sent while MyApplication
     * reports search as disabled. taskType chooses only the byte given to the true call; the false
     * call gets 17 in every listed case.
     */
    public void sendSearchCommand(int taskType){
        if(MyApplication.getInstance().isSearchDisabled() == true){
            return;
        }
        
        byte[] rldata = null;
        byte[] hbdata = null;
        // Cases 1 to 38 repeat a five-step pattern for the first packet's byte, set by the
        // remainder of taskType divided by 5: 1 gives 17, 2 gives 18, 3 gives 20, 4 gives 21 and 0
        // gives 22. For example taskType 13 leaves remainder 3, so the first packet is built with
        // 20 and the second with 17.
        switch(taskType){
            case 1:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 2:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 3:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 4:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 5:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            // Case 6 starts the cycle over with the same bytes as case 1, as do cases 11, 16, 21,
            // 26, 31 and 36.
            case 6:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 7:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 8:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 9:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 10:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 11:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 12:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 13:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 14:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 15:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 16:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 17:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 18:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 19:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 20:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 21:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 22:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 23:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 24:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 25:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 26:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 27:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 28:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 29:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 30:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 31:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 32:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 33:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 34:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 21);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 35:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 22);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 36:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 17);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 37:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 18);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            case 38:
                rldata = CommandBuilder.buildSearchCommand(true, (byte) 20);
                Log.d("UdpSender", "搜索指令:利尔达：" + ByteUtil.bytesToString(rldata));
                hbdata = CommandBuilder.buildSearchCommand(false, (byte) 17);
                Log.d("UdpSender", "搜索指令:汉枫：" + ByteUtil.bytesToString(hbdata));
                break;
            // taskType 0, negative values and anything above 38 land here, leaving both arrays
            // null so no search command is built.
            default:
                break;
        }
        
        // The first packet goes out before the second, each on its own socket; sendBroadcast
        // swallows its errors, so a failure on the first does not stop the second.
        sendBroadcast(rldata);
        sendBroadcast(hbdata);
    }
    
    /**
     * Broadcasts a query for each device in DeviceManager's list that is neither online nor marked
     * as querying. Unless stop is true, it then posts message 8196 to handler with a one-second
     * delay. Online devices and devices already being queried get no packet from this round.
     * Whether another round follows depends on what handler does with that message code.
     */
    public void queryDevices(Handler handler, boolean stop){
        List<Device> list = DeviceManager.getInstance().getDevices();
        for(Device device : list){
            if(device.isOnline() == false && device.isQuerying() == false){
                byte[] data = CommandBuilder.buildBroadcastQueryCommand(device);
                sendBroadcast(data);
            }
        }
        //start another task
        if(stop == false){
            // The 1000 ms delay counts from after this round's broadcasts have gone out, not from
            // when the round began.
            handler.sendEmptyMessageDelayed(8196, 1000); //1s
        }
    }
    
    /**
     * Builds a status command for the device's protocol version and sends it unicast to the
     * device's IP. A null device sends nothing, and the per-device methods below follow the same
     * pattern.
     */
    public void sendDeviceStatus(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildStatusCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Same path as sendDeviceStatus, but bundle is passed to CommandBuilder along with the device
     * and version.
     */
    public void sendDeviceSettings(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildSettingsCommand(device, device.getVersion(), bundle);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Encodes antiThief for the device's version and sends it unicast to the device's IP.
     */
    public void sendAntiThief(Device device, AntiThief antiThief){
        if(device != null){
            byte[] data = CommandBuilder.buildAntiThiefCommand(device, device.getVersion(), antiThief);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends a single timer entry, built from the whole TimeSwitcher object rather than from its
     * raw data.
     */
    public void sendTimeSwitcher(Device device, TimeSwitcher ts){
        if(device != null){
            byte[] data = CommandBuilder.buildTimeSwitcherCommand(device, device.getVersion(), ts);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends one unicast datagram per entry, in list order, each built from that entry's getData()
     * bytes. An empty list sends nothing. Each datagram opens and closes its own socket, and a
     * failed send does not stop the rest.
     */
    public void sendTimeSwitchers(Device device, ArrayList<TimeSwitcher> list){
        if(device != null){
            for(TimeSwitcher ts : list){
                byte[] data = CommandBuilder.buildTimeSwitcherDataCommand(device, device.getVersion(), ts.getData());
                sendTo(data, device.getIp());
            }
        }
    }
    
    /**
     * Unlike the other per-device methods, this one also needs a non-null IP and a non-null
     * version before building anything. buildPowerCommand gets only the on flag and the device,
     * not a separate version argument.
     */
    public void sendDevicePower(Device device, boolean on){
        if(device != null && device.getIp() != null && device.getVersion() != null){
            byte[] data = CommandBuilder.buildPowerCommand(on, device);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * CommandBuilder receives only the device and its version; there is no separate mode argument.
     */
    public void sendDeviceMode(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildModeCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Counterpart of sendDeviceMode that also passes bundle to CommandBuilder.
     */
    public void sendDeviceModeSettings(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildModeSettingsCommand(device, device.getVersion(), bundle);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends the lock command for the device's version, unicast to its IP.
     */
    public void sendDeviceLock(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildLockCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Counterpart of sendDeviceLock that also passes bundle to CommandBuilder.
     */
    public void sendDeviceLockSettings(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildLockSettingsCommand(device, device.getVersion(), bundle);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends the reset command for the device's version, unicast to its IP.
     */
    public void sendDeviceReset(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildResetCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Counterpart of sendDeviceReset that also passes bundle to CommandBuilder.
     */
    public void sendDeviceResetSettings(Device device, Bundle bundle){
        if(device != null){
            byte[] data = CommandBuilder.buildResetSettingsCommand(device, device.getVersion(), bundle);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends the sync command for the device's version, unicast to its IP.
     */
    public void sendDeviceSync(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildSyncCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Unlike queryDevices and sendDeviceRepeated, this sends the query unicast to the device's IP
     * and uses buildDeviceQueryCommand, which takes no version.
     */
    public void sendDeviceQuery(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildDeviceQueryCommand(device);
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends the alarm command for the device's version, unicast to its IP.
     */
    public void sendDeviceAlarm(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildAlarmCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Sends the timer command for the device's version, unicast to its IP.
     */
    public void sendDeviceTimer(Device device){
        if(device != null){
            byte[] data = CommandBuilder.buildTimerCommand(device, device.getVersion());
            sendTo(data, device.getIp());
        }
    }
    
    /**
     * Blocks the calling thread for about 400 ms in all, since a 200 ms pause follows each of the
     * two sends, the last one included. Unlike the per-device methods above, it broadcasts instead
     * of using the device's IP.
     */
    public void sendDeviceRepeated(Device device){
        // broadcast the query twice, 200 ms apart
        for(int i = 0; i < 2; i++){
            // The command is built anew in each round from the same device object.
            byte[] data = CommandBuilder.buildBroadcastQueryCommand(device);
            sendBroadcast(data);
            try {
                // An interrupt during the sleep ends the wait but not the rounds, and the thread's
                // interrupt flag is set again so that its caller sees it.
                Thread.sleep(200);
            } catch(InterruptedException ex){
                // Restoring the flag matters because the catch clears it; without this line the
                // interrupt would be lost once the method returns.
                Thread.currentThread().interrupt();
            }
        }
    }
    
}
