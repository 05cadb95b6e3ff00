// Stands in for the maker's cloud SDK share record (a device shared from one account to another), as a Java bean.
package com.zalmevik.hismartsdk.service.device.bean;

public class ShareDevice {
    private String shareId;
    private String shareDeviceId;
    private String shareDeviceName;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createdAt;
    private String receiverEmail;
    private String ownerEmail;

    public ShareDevice(String shareId, String shareDeviceId, String shareDeviceName, String createdAt,
                       String receiverEmail, String ownerEmail) {
        this.shareId = shareId;
        this.shareDeviceId = shareDeviceId;
        this.shareDeviceName = shareDeviceName;
        this.createdAt = createdAt;
        this.receiverEmail = receiverEmail;
        this.ownerEmail = ownerEmail;
    }

    public String getShareId() { return shareId; }
    public void setShareId(String shareId) { this.shareId = shareId; }
    public String getShareDeviceId() { return shareDeviceId; }
    public void setShareDeviceId(String shareDeviceId) { this.shareDeviceId = shareDeviceId; }
    public String getShareDeviceName() { return shareDeviceName; }
    public void setShareDeviceName(String shareDeviceName) { this.shareDeviceName = shareDeviceName; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getReceiverEmail() { return receiverEmail; }
    public void setReceiverEmail(String receiverEmail) { this.receiverEmail = receiverEmail; }
    public String getOwnerEmail() { return ownerEmail; }
    public void setOwnerEmail(String ownerEmail) { this.ownerEmail = ownerEmail; }
}
