package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/hub.py on a link in a temporary folder: the lines it prints (the commands the
 * library wrote) are queued, and lines sent reach the library through the port.
 */
public class Hub implements AutoCloseable
{
    public final String link;
    private final Process process;
    private final PrintWriter toHub;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<>();

    public Hub(String reply) throws Exception
    {
        this(new File(Files.createTempDirectory("hub").toFile(), "port").getPath(), reply);
    }

    public Hub(String link, String reply) throws Exception
    {
        this.link = link;
        process = new ProcessBuilder("python3", "stubs/hub.py", link, reply).redirectErrorStream(true).start();
        toHub = new PrintWriter(process.getOutputStream(), true, StandardCharsets.ISO_8859_1);
        BufferedReader fromHub = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
        Thread reader = new Thread(() -> {
            try
            {
                for (String line; (line = fromHub.readLine()) != null; )
                {
                    printed.add(line);
                }
            }
            catch (IOException e)
            {
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertEquals("hub at " + link, next());
    }

    /**
     * A line for the hub to write to the port: text, or "hex:" and hex digits.
     */
    public void send(String line)
    {
        toHub.println(line);
    }

    /**
     * The next command the library wrote, as the hub prints it.
     */
    public String next() throws InterruptedException
    {
        String line = printed.poll(10, TimeUnit.SECONDS);
        if (line == null)
        {
            fail("hub printed nothing");
        }
        return line;
    }

    @Override
    public void close() throws Exception
    {
        toHub.close();
        process.waitFor(5, TimeUnit.SECONDS);
        process.destroy();
    }
}
