/*
 * Carries one wifi device's stored fields between the DAO and the screens, and across Intents as a
 * Parcelable. writeToParcel and the Parcel constructor move the same thirteen fields in one fixed
 * order. CREATOR is the entry point Android calls to rebuild a Device from a Parcel.
 */
package com.pelralia.bachmannsmart.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wifi device (smart socket or RF gateway) as stored locally: its identity, its last known
 * address and state, and the pending operation for the cloud (1 add, 2 edit, 3 delete, 0 none).
 */
public class Device implements Parcelable {

    private String mac;
    private String name;
    private String model;
    private String type;
    private String subType;
    private String addressCode;
    private String imageName;
    private String ip;
    private String version;
    /**
     * WifiDeviceDao stores this as 0/1, and writeToParcel writes it as a 0/1 int.
     */
    private boolean online;
    private boolean querying;
    private int orderNumber;
    /**
     * RecordDao.markSynced reads this after upload: a value of 3 deletes the row, and any other
     * value resets it to 0.
     */
    private int operation;

    /**
     * Used by WifiDeviceDao.fromCursor, which then fills in every field through the setters.
     */
    public Device() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same place in both methods, or every later field reads the wrong value.
     */
    protected Device(Parcel in) {
        mac = in.readString();
        name = in.readString();
        model = in.readString();
        type = in.readString();
        subType = in.readString();
        addressCode = in.readString();
        imageName = in.readString();
        ip = in.readString();
        version = in.readString();
        // Booleans travel as ints; only 1 reads back as true.
        online = in.readInt() == 1;
        querying = in.readInt() == 1;
        orderNumber = in.readInt();
        operation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(addressCode);
        dest.writeString(imageName);
        dest.writeString(ip);
        dest.writeString(version);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(querying ? 1 : 0);
        dest.writeInt(orderNumber);
        dest.writeInt(operation);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Must be a public static field named CREATOR, so that Android can unmarshal the class.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            // Parcel calls this to make the array when it unmarshals a Device array.
            return new Device[size];
        }
    };

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isQuerying() {
        return querying;
    }

    public void setQuerying(boolean querying) {
        this.querying = querying;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
