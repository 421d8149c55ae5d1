/*
 * Holds the identifying details of a receiver: its type, name, radio id, firmware revision, code
 * and part number, and release date, each with a getter and setter. The three is-receiver checks
 * each compare the type with one ReceiverType constant, so a type that was never set makes all
 * three return false. toString joins every field into the multi-line summary that PortInfo extends
 * and the harness prints.
 */
package com.zalrivo.responseIO.domain;

import com.zalrivo.responseIO.type.ReceiverType;

import java.io.Serializable;

public class ReceiverInfo implements Cloneable, Serializable
{
    /**
     * Stays null until setReceiverType is called, and while it is null isVirtualReceiver,
     * isRFReceiver and isHighSpeedIRReceiver all return false.
     */
    private ReceiverType receiverType= null;
    /**
     * Every string field starts as the empty string rather than null, so toString prints empty
     * values until the setters are called.
     */
    private String receiverName = "";
    private String receiverRadioId = "";  
    private String firmwareRev     = "";
    private String firmwareCode    = "";
    private String firmwarePartNumber = "";
    private String releaseDate = "";
    /**
     * Has no setter, so every instance reports the same fixed manufacturer value through
     * getReceiverManufactureType and toString.
     */
    private String receiverManufacture = "Interwrite Learning";

    public ReceiverInfo()
    {
    }

    public ReceiverType getReceiverType()
    {
        return receiverType;
    }

    public void setReceiverType(ReceiverType receiverType)
    {
        this.receiverType = receiverType;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverName(String receiverName)
    {
        this.receiverName = receiverName;
    }

    public String getReceiverRadioId()
    {
        return receiverRadioId;
    }

    public void setReceiverRadioId(String receiverRadioId)
    {
        this.receiverRadioId = receiverRadioId;
    }

    public String getFirmwareRev()
    {
        return firmwareRev;
    }

    public void setFirmwareRev(String firmwareRev)
    {
        this.firmwareRev = firmwareRev;
    }

    public String getFirmwareCode()
    {
        return firmwareCode;
    }

    public void setFirmwareCode(String firmwareCode)
    {
        this.firmwareCode = firmwareCode;
    }

    public String getFirmwarePartNumber()
    {
        return firmwarePartNumber;
    }

    public void setFirmwarePartNumber(String firmwarePartNumber)
    {
        this.firmwarePartNumber = firmwarePartNumber;
    }

    public String getReleaseDate()
    {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate)
    {
        this.releaseDate = releaseDate;
    }

    public boolean isVirtualReceiver()
    {
        // The type is compared by reference with ==, so only the ReceiverType.VIRTUAL constant
        // itself matches.
        return receiverType == ReceiverType.VIRTUAL;
    }
    
    public boolean isRFReceiver()
    {
        return receiverType == ReceiverType.RF;
    }

    public boolean isHighSpeedIRReceiver()
    {
        return receiverType == ReceiverType.HSIR;
    }

    public String getReceiverManufactureType()
    {
        return this.receiverManufacture;
    }
    
    public String toString()
    {
        // Each field goes on its own line, and the manufacturer line comes last without a trailing
        // newline.
        return "HubType: " + getReceiverType() + "\n"
        + "HubRadioId: " + getReceiverRadioId() + "\n"
        + "HubName: " + getReceiverName() + "\n"
        + "FW Part Num: " + getFirmwarePartNumber() + "\n"
        + "FW Rev: " + getFirmwareRev() + "\n"
        + "FW Code: " + getFirmwareCode() + "\n"
        + "Release Date: " + getReleaseDate()  + "\n"
        + "Manufacture:" + receiverManufacture;
    }
}
