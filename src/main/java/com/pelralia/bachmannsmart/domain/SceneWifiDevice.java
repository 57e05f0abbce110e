/*
 * Holds one wifi device's place in a scene: its mac, the name and icon shown, its model, type and
 * sub type as text, the scene it belongs to, and the pending cloud operation. Unlike SceneRfDevice
 * it implements neither Serializable nor Parcelable, so it can't be put into an Intent or Bundle
 * as it is. It also carries no per-scene control value.
 */
package com.pelralia.bachmannsmart.domain;

/**
 * A wifi device placed in a scene, with the pending operation for the cloud (1 add, 2 edit,
 * 3 delete, 0 none).
 */
public class SceneWifiDevice {

    private String mac;
    private String name;
    private String icon;
    private String model;
    /**
     * A String here, while RFDevice keeps its type as an int.
     */
    private String type;
    private String subType;
    /**
     * Holds a Scene's id, the link back to its scene.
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
