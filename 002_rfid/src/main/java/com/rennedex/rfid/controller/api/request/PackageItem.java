/*
 * Holds one scanned package of an upload, filled by Gson from the keys in @SerializedName,
 * including "Tag Type" with a space; every value is kept as a string. Some getters derive a value
 * instead of returning the field: the order number without leading zeros, a label number built
 * from order and container, and a container built from the scan time. getRcNumber, through the
 * getUnChanged methods, also overwrites orderNumber and containerNumber. Because of this, the
 * order of getter calls changes what later getters return.
 */
package com.rennedex.rfid.controller.api.request;

import com.google.gson.annotations.SerializedName;
import com.rennedex.rfid.helper.CommonsMethod;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageItem implements Serializable {
    @SerializedName("ScanTime")
    String timestamp;
    @SerializedName("OrderNum")
    String orderNumber;
    @SerializedName("LabelNum")
    String rcNumber;
    @SerializedName("ContainerNum")
    String containerNumber;
    @SerializedName("Reference")
    String reference;
    @SerializedName("Priority")
    String priority;

    @SerializedName("ReceivedBy")
    String receivedBy;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @SerializedName("ReceiverBadgeId")
    String receiverBadgeId;
    @SerializedName("Quantity")
    String quantity;
    @SerializedName("DeliveryLocation")
    String deliveryLocation;
    @SerializedName("Item")
    String item;
    @SerializedName("Status")
    String status;
    @SerializedName("Tag Type")
    String tagType;
    @SerializedName("AntennaId")
    String antennaid;
    @SerializedName("RSSI")
    String rssi;
    @SerializedName("eta")
    String eta;

    public String getPallet() {
        return pallet;
    }

    public void setPallet(String pallet) {
        this.pallet = pallet;
    }

    @SerializedName("Pallet")
    String pallet;

    @SerializedName("notes")
    String notes;

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getAntennaid() {
        return antennaid;
    }

    public void setAntennaid(String antennaid) {
        this.antennaid = antennaid;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    /**
     * The pattern always finds a match because both groups may be empty, so group 2 is the text
     * after the leading zeros: "00420" gives "420" and "000" gives "". A null orderNumber throws
     * NullPointerException. The dot stops at a line break, so only the first line is returned.
     */
    public String getOrderNumber() {

        // Drops leading zeros from the order number
        Pattern pattern = Pattern.compile("(^0*)(.*)");
        Matcher matcher = pattern.matcher(orderNumber);

        if(matcher.find()){

            return matcher.group(2);
        }
        return orderNumber;
    }
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRcNumber(String rcNumber){
        this.rcNumber = rcNumber;
    }
    /**
     * When LabelNum is null or empty, the tag is built from the order and container fields. Each
     * is passed through CommonsMethod.removeLeadingZeros, and the two are joined by a colon. This
     * reads the raw container field, not the "C0" value that getContainerNumber would give.
     */
    public String getRcNumber() {

        if (rcNumber == null || rcNumber.isEmpty()){
            return getUnChangedOrderNumber()+":"+getUnChangedContainerNumber();
        }
        return CommonsMethod.removeLeadingZeros(rcNumber);
    }

    /**
     * A null or empty ContainerNum becomes "C0" followed by ScanTime, so "12345" gives "C012345";
     * a null ScanTime gives "C0null".
     */
    public String getContainerNumber() {
        if (containerNumber == null || containerNumber.isEmpty()){
            return "C0"+getTimestamp();
        }
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    /**
     * A second setter for the same rcNumber field that setRcNumber writes.
     */
    public void setUid(String rcNumber) {
        this.rcNumber = rcNumber;
    }
    public String getReceivedBy() {
        return receivedBy;
    }
    public void setReceivedBy(String receivedBy) {
        this.receivedBy = receivedBy;
    }
    public String getReceiverBadgeId() {
        return receiverBadgeId;
    }
    public void setReceiverBadgeId(String receiverBadgeId) {
        this.receiverBadgeId = receiverBadgeId;
    }
    public String getDeliveryLocation() {
        return deliveryLocation;
    }
    public void setDeliveryLocation(String deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    /**
     * Returned as text; TransactionApiServiceImpl parses it with Integer.parseInt, so it must be a
     * whole number.
     */
    public String getQuantity() {
        return quantity;
    }
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
    public String getItem() {
        return item;
    }
    public void setItem(String item) {
        this.item = item;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Stores the processed value back into orderNumber, so getOrderNumber afterwards works on that
     * value.
     */
    public String getUnChangedOrderNumber(){
        orderNumber = CommonsMethod.removeLeadingZeros(orderNumber);
        return orderNumber;
    }
    /**
     * Stores the processed value back into containerNumber, so getContainerNumber afterwards
     * returns it, or the "C0" value if it is null or empty.
     */
    public String getUnChangedContainerNumber() {
        containerNumber = CommonsMethod.removeLeadingZeros(containerNumber);
        return containerNumber;
    }

}
