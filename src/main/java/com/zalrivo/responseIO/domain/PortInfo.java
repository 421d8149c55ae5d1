/*
 * Adds a port name, port number and enabled flag to the receiver details inherited from
 * ReceiverInfo. copyPortInfo pulls the identity and firmware fields from another instance, and
 * toString prints the port name ahead of the inherited summary.
 */
package com.zalrivo.responseIO.domain;

public class PortInfo extends ReceiverInfo
{
    private String portName = ""; // e.g. COM1
    /**
     * Stays -1 until setPortNumber is called.
     */
    private int portNumber = -1;
    private boolean portEnabled = false;

    public PortInfo()
    {
        super();
    }

    /**
     * Only the port name is set; the port number and enabled flag keep their defaults.
     */
    public PortInfo(String portName)
    {
        this.portName = portName;
    }

    public String getPortName()
    {
        return this.portName;
    }

    public int getPortNumber()
    {
        return portNumber;
    }

    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    public boolean isPortEnabled()
    {
        return this.portEnabled;
    }

    public void setPortName(String portName)
    {
        this.portName = portName;
    }

    public void setPortEnabled(boolean enabled)
    {
        this.portEnabled = enabled;
    }

    /**
     * portNumber and portEnabled are not copied, and neither is the manufacturer string, which has
     * no setter, so this object keeps its own values for those.
     */
    public void copyPortInfo(PortInfo portInfo)
    {
        setPortName(portInfo.getPortName());
        setFirmwareCode(portInfo.getFirmwareCode());
        setFirmwarePartNumber(portInfo.getFirmwarePartNumber());
        setFirmwareRev(portInfo.getFirmwareRev());
        setReceiverName(portInfo.getReceiverName());
        setReceiverRadioId(portInfo.getReceiverRadioId());
        setReceiverType(portInfo.getReceiverType());
        setReleaseDate(portInfo.getReleaseDate());
    }

    public String toString()
    {
        return "PortName: " + this.portName + "\n" + super.toString();
    }
}
