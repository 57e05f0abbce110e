package com.pelralia.bachmannsmart.domain;

/**
 * An RF receiver taught to a gateway: the gateway's mac, the receiver's address code and type,
 * and the pending operation for the cloud (1 add, 2 edit, 3 delete, 0 none).
 */
public class RFDevice {

    private String macAddress;
    private String addressCode;
    private int type;
    private String deviceName;
    private String imageName;
    private int operation;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
