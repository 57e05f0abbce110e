/*
 * Holds one scene's identity, name, icon, creation time, position number and pending cloud
 * operation, and lets Android pass it between components as a Parcel. The Parcel constructor and
 * writeToParcel move the six fields in the same fixed order, and CREATOR is how the framework
 * reaches that constructor.
 */
package com.pelralia.bachmannsmart.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scene that groups devices, with its pending operation for the cloud (1 add, 2 edit,
 * 3 delete, 0 none).
 */
public class Scene implements Parcelable {

    private String id;
    private String sceneName;
    private String imageName;
    private long createTime;
    private int orderNumber;
    private int operation;

    public Scene() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, image, time, order number, operation. A
     * new field must go at the same position in both methods, or every field after it is read from
     * the wrong bytes.
     */
    protected Scene(Parcel in) {
        id = in.readString();
        sceneName = in.readString();
        imageName = in.readString();
        createTime = in.readLong();
        orderNumber = in.readInt();
        operation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor above.
        dest.writeString(id);
        dest.writeString(sceneName);
        dest.writeString(imageName);
        dest.writeLong(createTime);
        dest.writeInt(orderNumber);
        dest.writeInt(operation);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor, so no special content flags apply.
        return 0;
    }

    /**
     * Android's Parcelable machinery finds this public static field by the name CREATOR to rebuild
     * scenes and arrays of them.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new Scene[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
