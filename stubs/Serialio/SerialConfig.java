/*
 * STAND-IN: a small working replacement for the configuration class of the commercial Serialio
 * serial library, which can't be had. Written from its callers in this project; the port is
 * opened by SerialPortLocal through jSerialComm.
 *
 * The callers pass numeric codes. This replacement takes them to mean:
 *   bit rate:   index into 110, 150, 300, 600, 1200, 2400, 4800, 7200, 9600, 19200, 38400,
 *               57600, 115200 (8 is 9600)
 *   parity:     0 none, 1 odd, 2 even, 3 mark, 4 space
 *   data bits:  0 to 3 for 5 to 8 bits (3 is 8)
 *   stop bits:  0 one, 1 two
 *   handshake:  0 none, 1 RTS/CTS, 2 XON/XOFF
 *   rx length:  size of the receive buffer asked for; jSerialComm keeps its own, so it is
 *               not used
 */
package Serialio;

public class SerialConfig
{
    private static final int[] BIT_RATES = {110, 150, 300, 600, 1200, 2400, 4800, 7200, 9600,
            19200, 38400, 57600, 115200};

    private String portName = "";
    private int bitRate = 8;
    private int parity = 0;
    private int dataBits = 3;
    private int stopBits = 0;
    private int handshake = 0;

    public void setPortName(String portName)
    {
        this.portName = portName;
    }

    public String getPortNameString()
    {
        return portName;
    }

    public void setBitRate(int bitRate)
    {
        this.bitRate = bitRate;
    }

    public void setParity(int parity)
    {
        this.parity = parity;
    }

    public void setDataBits(int dataBits)
    {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits)
    {
        this.stopBits = stopBits;
    }

    public void setHandshake(int handshake)
    {
        this.handshake = handshake;
    }

    public void setRxLen(int rxLen)
    {
    }

    int getBaudRate()
    {
        return BIT_RATES[bitRate];
    }

    int getParity()
    {
        return parity;
    }

    int getDataBitCount()
    {
        return dataBits + 5;
    }

    int getStopBits()
    {
        return stopBits;
    }

    int getHandshake()
    {
        return handshake;
    }
}
