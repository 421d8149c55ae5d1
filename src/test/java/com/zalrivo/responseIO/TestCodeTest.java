/*
 * End-to-end test of TestCode. It points the home folder at a temporary directory, then plays a
 * virtual clicker on port 14557 and a PowerPoint add-in on port 14555 through LineClient sockets.
 * It checks that the clicker's join is accepted and that the add-in's question is pushed to the
 * clicker. It also checks that the clicker's answer is judged correct and that the response is
 * written to the log under the temporary home. The console streams are restored at the end because
 * logging has redirected them.
 */
package com.zalrivo.responseIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zalrivo.responseIO.receiver.LineClient;
import com.zalrivo.responseIO.receiver.Utilities;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The program as a whole: a question from an add-in reaches a virtual clicker, and its answer is
 * logged.
 */
class TestCodeTest
{
    @Test
    void addinQuestionReachesVirtualClickers() throws Exception
    {
        // TestCode starts the virtual receiver only on a machine with a local IPv4 address
        assumeFalse(Utilities.getIpAddresses().isEmpty());
        // Saved so that the finally block can put the console back after output has been sent to
        // the log file.
        PrintStream out = System.out, err = System.err;
        File home = Files.createTempDirectory("home").toFile();
        // Points the log file, My Documents/ResponseIO.log, at a fresh folder so the log holds
        // only this run.
        System.setProperty("user.home", home.getPath());
        System.setProperty("responseIO.ports", "");
        try
        {
            new TestCode();
            try (LineClient clicker = LineClient.connect(14557); LineClient addin = LineClient.connect(14555))
            {
                clicker.send("PRS_SC_JOIN,V1:A1,12,KEY-1,pqSuUHWhKjul");
                assertEquals("PRS_CONNECT_OK,testHelloWorld,Normal,1.00.0001", clicker.next(5000));
                addin.send("PRS_HELLO,0");
                addin.send("PRS_INSERT_QUESTION");
                // The add-in is told which snapshot file to write, and its path is kept so it can
                // be compared with the image name the clicker gets.
                String snapshot = addin.await("PRS_SNAPSHOT ").substring("PRS_SNAPSHOT ".length());
                addin.send("PRS_NEW_QUESTION,\"Capital\",0,4,B,0,1,2,01:00,0,0,1,0");
                addin.send("PRS_SNAPSHOT_INSERT_DONE");
                // The clicker receives only the snapshot's file name, not its full path.
                assertEquals("PRS_START_QUESTION," + new File(snapshot).getName() + ",2,0,2,4,1", clicker.next(5000));
                clicker.send("PRS_SC_ANSWER,1,B");
                // B matches the correct answer named in PRS_NEW_QUESTION, so the clicker is told
                // that question 1 was correct.
                assertEquals("PRS_CORRECT,1", clicker.next(5000));
            }
            String log = Files.readString(new File(home, "My Documents/ResponseIO.log").toPath());
            // The whole log is passed as the failure message, so a mismatch shows what was
            // actually logged.
            assertTrue(log.contains("INFO: responseReceived: ClickerId: A1 StudentID: ANN123 Response: B ClickerType: VPRS_DESKTOP"), log);
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
    }
}
