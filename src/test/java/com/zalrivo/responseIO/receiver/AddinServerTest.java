package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The add-in server, as ServerManager starts it, with add-ins played by line clients on
 * 127.0.0.1:14555.
 */
class AddinServerTest
{
    static final Events events = new Events();
    static final ServerManager serverManager = new ServerManager();

    @BeforeAll
    static void startServer()
    {
        events.answers.put("connect", true);
        events.answers.put("getVersion", "9.87");
        serverManager.addSocketServerListener(events.listener(SocketServerListener.class));
        serverManager.startServer();
    }

    @Test
    void helloAndVersion() throws Exception
    {
        try (LineClient addin = LineClient.connect(14555))
        {
            addin.send("PRS_HELLO,0");
            addin.send("PRS_GET_VERSION");
            assertEquals("PRS_READY", addin.next(5000));
            assertEquals("PRS_GET_QUESTION_DATA", addin.next(5000));
            assertEquals("PRS_VERSION,9.87", addin.next(5000));
            events.await("connect");
        }
    }
}
