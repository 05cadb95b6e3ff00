// Stands in for the maker's cloud SDK device bean: a Java bean (fields, getters, setters), Parcelable as a screen extra.
package com.zalmevik.hismartsdk.service.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class DeviceBean implements Parcelable {
    private String devId;
    private String wifiId;
    private String devMacAddress;
    private String devNickName;
    private String devTypeCode;
    private String devTypeName;
    private String homeId;
    private String roomId;
    private String roomName;
    private String devModel;
    /** "1" the account owns the device, "2" it was shared to the account. */
    private String isAdmin;
    private String ownerEmail;
    private DeviceNetStatusEnum deviceNetStatus;
    private Map<String, Object> devicePropList;

    /** devicePropList may be typed narrower (Kotlin's mutableMapOf of Ints); it is kept as it is. */
    @SuppressWarnings("unchecked")
    public DeviceBean(String devId, String wifiId, String devMacAddress, String devNickName, String devTypeCode,
                      String devTypeName, String homeId, String roomId, String roomName, String devModel,
                      String isAdmin, String ownerEmail, DeviceNetStatusEnum deviceNetStatus,
                      Map<String, ?> devicePropList) {
        this.devId = devId;
        this.wifiId = wifiId;
        this.devMacAddress = devMacAddress;
        this.devNickName = devNickName;
        this.devTypeCode = devTypeCode;
        this.devTypeName = devTypeName;
        this.homeId = homeId;
        this.roomId = roomId;
        this.roomName = roomName;
        this.devModel = devModel;
        this.isAdmin = isAdmin;
        this.ownerEmail = ownerEmail;
        this.deviceNetStatus = deviceNetStatus;
        this.devicePropList = (Map<String, Object>) devicePropList;
    }

    @SuppressWarnings("unchecked")
    protected DeviceBean(Parcel in) {
        devId = in.readString();
        wifiId = in.readString();
        devMacAddress = in.readString();
        devNickName = in.readString();
        devTypeCode = in.readString();
        devTypeName = in.readString();
        homeId = in.readString();
        roomId = in.readString();
        roomName = in.readString();
        devModel = in.readString();
        isAdmin = in.readString();
        ownerEmail = in.readString();
        String status = in.readString();
        deviceNetStatus = status == null ? null : DeviceNetStatusEnum.valueOf(status);
        devicePropList = in.readHashMap(DeviceBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devId);
        dest.writeString(wifiId);
        dest.writeString(devMacAddress);
        dest.writeString(devNickName);
        dest.writeString(devTypeCode);
        dest.writeString(devTypeName);
        dest.writeString(homeId);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(devModel);
        dest.writeString(isAdmin);
        dest.writeString(ownerEmail);
        dest.writeString(deviceNetStatus == null ? null : deviceNetStatus.name());
        dest.writeMap(devicePropList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getWifiId() { return wifiId; }
    public void setWifiId(String wifiId) { this.wifiId = wifiId; }
    public String getDevMacAddress() { return devMacAddress; }
    public void setDevMacAddress(String devMacAddress) { this.devMacAddress = devMacAddress; }
    public String getDevNickName() { return devNickName; }
    public void setDevNickName(String devNickName) { this.devNickName = devNickName; }
    public String getDevTypeCode() { return devTypeCode; }
    public void setDevTypeCode(String devTypeCode) { this.devTypeCode = devTypeCode; }
    public String getDevTypeName() { return devTypeName; }
    public void setDevTypeName(String devTypeName) { this.devTypeName = devTypeName; }
    public String getHomeId() { return homeId; }
    public void setHomeId(String homeId) { this.homeId = homeId; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getRoomName() { return roomName; }
    public void setRoomName(String roomName) { this.roomName = roomName; }
    public String getDevModel() { return devModel; }
    public void setDevModel(String devModel) { this.devModel = devModel; }
    public String isAdmin() { return isAdmin; }
    public void setAdmin(String isAdmin) { this.isAdmin = isAdmin; }
    public String getOwnerEmail() { return ownerEmail; }
    public void setOwnerEmail(String ownerEmail) { this.ownerEmail = ownerEmail; }
    public DeviceNetStatusEnum getDeviceNetStatus() { return deviceNetStatus; }
    public void setDeviceNetStatus(DeviceNetStatusEnum deviceNetStatus) { this.deviceNetStatus = deviceNetStatus; }
    public Map<String, Object> getDevicePropList() { return devicePropList; }
    public void setDevicePropList(Map<String, Object> devicePropList) { this.devicePropList = devicePropList; }
}
