package com.zalrivo.responseIO.receiver;

import com.zalrivo.responseIO.domain.Question;

import java.io.File;

/**
 * Receives the commands of the presentation add-ins connected to the SocketServer.
 */
public interface SocketServerListener
{
    /**
     * @return true if the host accepts the add-in
     */
    public boolean connect();

    public String getVersion();

    public void newQuestion(Question question);

    public void noQuestion();

    public void snapshotDone(File snapshotImage, File snapshotText);

    /**
     * @return true if a question was running
     */
    public boolean stopQuestion();

    public void quit();
}
