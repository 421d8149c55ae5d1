package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A line client on 127.0.0.1, as an add-in or a virtual clicker talks to the servers.
 */
public class LineClient implements AutoCloseable
{
    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;

    public LineClient(int port) throws IOException
    {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    /**
     * Connects once the server listens, trying for up to ten seconds.
     */
    public static LineClient connect(int port) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try
            {
                return new LineClient(port);
            }
            catch (IOException e)
            {
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    public void send(String line)
    {
        out.println(line);
    }

    /**
     * Reads lines until one starts with prefix and returns it.
     */
    public String await(String prefix) throws IOException
    {
        String line;
        while ((line = in.readLine()) != null)
        {
            if (line.startsWith(prefix))
            {
                return line;
            }
        }
        fail("connection closed before " + prefix);
        return null;
    }

    /**
     * Reads the next line that is not PRS_ACTIVATEPP, or null if none comes within the time given.
     */
    public String next(int millis) throws IOException
    {
        socket.setSoTimeout(millis);
        try
        {
            String line;
            do
            {
                line = in.readLine();
            }
            while ("PRS_ACTIVATEPP".equals(line));
            return line;
        }
        catch (SocketTimeoutException e)
        {
            return null;
        }
        finally
        {
            socket.setSoTimeout(10000);
        }
    }

    @Override
    public void close() throws IOException
    {
        socket.close();
    }
}
