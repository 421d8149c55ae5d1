/*
 * STAND-IN: a small working replacement for the serial port class of the commercial Serialio
 * serial library, which can't be had. Written from its callers in this project, it hands the
 * real serial I/O on to jSerialComm. The port list comes from the system property
 * responseIO.ports (comma-separated device paths; empty for none), else from the ports that
 * jSerialComm finds.
 */
package Serialio;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SerialPortLocal
{
    public static final String PORTS_PROPERTY = "responseIO.ports";

    private SerialConfig config = new SerialConfig();
    private SerialPort port;
    private int timeoutTx = 0;

    public static String[] getPortList() throws IOException
    {
        String ports = System.getProperty(PORTS_PROPERTY);
        List<String> list = new ArrayList<String>();
        if (ports != null)
        {
            for (String name : ports.split(","))
            {
                if (!name.trim().isEmpty())
                {
                    list.add(name.trim());
                }
            }
        }
        else
        {
            for (SerialPort serialPort : SerialPort.getCommPorts())
            {
                list.add(serialPort.getSystemPortPath());
            }
        }
        return list.toArray(new String[0]);
    }

    public void setConfig(SerialConfig config)
    {
        this.config = config;
    }

    public SerialConfig getConfig()
    {
        return config;
    }

    public String getName()
    {
        return config.getPortNameString();
    }

    public String getPortName()
    {
        return config.getPortNameString();
    }

    /**
     * @return -1 until the port is open
     */
    public int getPortNum()
    {
        return isOpen() ? 0 : -1;
    }

    public void setTimeoutTx(int timeoutTx)
    {
        this.timeoutTx = timeoutTx;
    }

    public void open() throws IOException
    {
        SerialPort serialPort;
        try
        {
            serialPort = SerialPort.getCommPort(config.getPortNameString());
        }
        catch (RuntimeException e)
        {
            throw new IOException("no such port " + config.getPortNameString(), e);
        }
        serialPort.setComPortParameters(config.getBaudRate(), config.getDataBitCount(),
                config.getStopBits() == 0 ? SerialPort.ONE_STOP_BIT : SerialPort.TWO_STOP_BITS,
                config.getParity());
        if (config.getHandshake() == 1)
        {
            serialPort.setFlowControl(SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED);
        }
        else if (config.getHandshake() == 2)
        {
            serialPort.setFlowControl(SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED);
        }
        else
        {
            serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        }
        // reads return what is there; writes wait up to the tx timeout (0 waits until sent)
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, timeoutTx);
        if (!serialPort.openPort())
        {
            throw new IOException("can not open " + config.getPortNameString());
        }
        port = serialPort;
    }

    public boolean isOpen()
    {
        return port != null && port.isOpen();
    }

    /**
     * Closing a port that never opened does nothing.
     */
    public void close() throws IOException
    {
        if (port != null)
        {
            port.closePort();
            port = null;
        }
    }

    public void putString(String data) throws IOException
    {
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        SerialPort serialPort = requireOpen();
        int sent = serialPort.writeBytes(bytes, bytes.length);
        // jSerialComm gives 0 and an error code where the driver failed the write: reported as -1
        if (sent == 0 && serialPort.getLastErrorCode() != 0)
        {
            sent = -1;
        }
        if (sent != bytes.length)
        {
            throw new IOException("sent only " + sent);
        }
    }

    /**
     * Waits until everything written has left the port.
     */
    public void txDrain() throws IOException
    {
        while (requireOpen().bytesAwaitingWrite() > 0)
        {
            sleep();
        }
    }

    public int rxReadyCount() throws IOException
    {
        int count = requireOpen().bytesAvailable();
        if (count < 0)
        {
            throw new IOException("can not read " + config.getPortNameString());
        }
        return count;
    }

    /**
     * Reads the bytes that are ready, up to the length of buf.
     * @return the number of bytes read
     */
    public int getData(byte[] buf) throws IOException
    {
        int read = requireOpen().readBytes(buf, buf.length);
        if (read < 0)
        {
            throw new IOException("can not read " + config.getPortNameString());
        }
        return read;
    }

    /**
     * Drops the bytes that are ready.
     */
    public void rxFlush() throws IOException
    {
        int count = rxReadyCount();
        if (count > 0)
        {
            getData(new byte[count]);
        }
    }

    private SerialPort requireOpen() throws IOException
    {
        SerialPort serialPort = port;
        if (serialPort == null || !serialPort.isOpen())
        {
            throw new IOException("port not open " + config.getPortNameString());
        }
        return serialPort;
    }

    static void sleep()
    {
        try
        {
            Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
