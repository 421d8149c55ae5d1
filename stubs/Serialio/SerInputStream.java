/*
 * STAND-IN: a small working replacement for the input stream class of the commercial Serialio
 * serial library, which can't be had. Written from its callers in this project: an InputStream
 * over a SerialPortLocal.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream
{
    private final SerialPortLocal port;

    public SerInputStream(SerialPortLocal port) throws IOException
    {
        this.port = port;
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    /**
     * Waits for at least one byte, then reads what is ready up to len bytes.
     * @return -1 once the port is closed
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        int ready;
        while (true)
        {
            if (!port.isOpen())
            {
                return -1;
            }
            ready = port.rxReadyCount();
            if (ready > 0)
            {
                break;
            }
            SerialPortLocal.sleep();
        }
        byte[] buf = new byte[Math.min(ready, len)];
        int read = port.getData(buf);
        System.arraycopy(buf, 0, b, off, read);
        return read;
    }

    @Override
    public int available() throws IOException
    {
        return port.isOpen() ? port.rxReadyCount() : 0;
    }
}
