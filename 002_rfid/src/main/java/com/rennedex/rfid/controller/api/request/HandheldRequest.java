/*
 * Upload header that Gson fills from the handheld JSON. @SerializedName gives the JSON key of each
 * annotated field, and fields without it are matched by their field name.
 */
package com.rennedex.rfid.controller.api.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class HandheldRequest implements Serializable {
    public String getReaderid() {
        return readerid;
    }

    public void setReaderid(String readerid) {
        this.readerid = readerid;
    }

    public String getReceivedBy() {
        return receivedBy;
    }

    public void setReceivedBy(String receivedBy) {
        this.receivedBy = receivedBy;
    }

    /**
     * Key "Location"; both services store it as the CameraData readpoint.
     */
    @SerializedName("Location")
    String location;
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    /**
     * Key "User"; ObserveApiServiceImpl stores this value as the pallet.
     */
    @SerializedName("User")
    String driverName;

    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    /**
     * Key "Packages". If the key is absent this stays null, and the loop in transact then throws.
     */
    @SerializedName("Packages")
    Collection<PackageItem> packages;
    public Collection<PackageItem> getPackages() {
        return packages;
    }
    public void setPackages(Collection<PackageItem> packages) {
        this.packages = packages;
    }
    private String driverCode="DR";

    public String getHandheldId() {
        return handheldId;
    }

    public void setHandheldId(String handheldId) {
        this.handheldId = handheldId;
    }

    @SerializedName("HandHeldId")
    String handheldId;

    public String getDriverCode() {
        return driverCode;
    }

    public void setDriverCode(String driverCode) {
        this.driverCode = driverCode;
    }
    /**
     * Key "Status"; both services copy it onto every row they save.
     */
    @SerializedName("Status")
    String status;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceiverSignature() {
        return receiverSignature;
    }

    public void setReceiverSignature(String receiverSignature) {
        this.receiverSignature = receiverSignature;
    }
    @SerializedName("ReceiverSignature")
    String receiverSignature;
    @SerializedName("ReaderId")
    String readerid;
    /**
     * The annotation applies to receivedBy across the blank line, so the field is read from key
     * "ReceivedBy".
     */
    @SerializedName("ReceivedBy")

    String receivedBy;
}
