/*
 * Holds one RF device's place in a scene: its mac and address code, as in RFDevice, the name and
 * icon shown, the control it performs there, and the pending cloud operation. It implements
 * Serializable, so it can ride in an Intent or Bundle as is, and every field is a String or a
 * primitive, so the whole object serializes. With no serialVersionUID declared, Java derives one
 * from the class shape, so adding or removing a field changes it.
 */
package com.pelralia.bachmannsmart.domain;

import java.io.Serializable;

/**
 * An RF device placed in a scene, with the control it performs there and the pending operation
 * for the cloud (1 add, 2 edit, 3 delete, 0 none).
 */
public class SceneRfDevice implements Serializable {

    private String mac;
    private String name;
    private String icon;
    /**
     * Kept as an int here, while the wifi kind has no control value at all.
     */
    private int controlCode;
    private String addressCode;
    /**
     * Holds a Scene's id, a String, which ties this device to its scene.
     */
    private String sceneId;
    private int single;
    private int orderNumber;
    private int operation;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getControlCode() {
        return controlCode;
    }

    public void setControlCode(int controlCode) {
        this.controlCode = controlCode;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public int getSingle() {
        return single;
    }

    public void setSingle(int single) {
        this.single = single;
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
