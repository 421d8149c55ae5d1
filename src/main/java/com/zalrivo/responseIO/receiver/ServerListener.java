package com.zalrivo.responseIO.receiver;

/**
 * Starts and stops a server.
 */
public interface ServerListener
{
    public boolean startServer();

    public boolean stopServer();

    public boolean isServerRunning();
}
