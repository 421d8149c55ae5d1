/*
 * Checks that a Logger built with true sends both System.out and System.err into My
 * Documents/ResponseIO.log under user.home. It also checks that reset puts the original console
 * stream back, after which lines no longer reach the log.
 */
package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LoggerTest
{
    @Test
    void outputGoesToTheLogUntilReset() throws Exception
    {
        PrintStream console = System.out;
        File home = Files.createTempDirectory("home").toFile();
        // A fresh home folder means the log holds only the lines this test writes.
        System.setProperty("user.home", home.getPath());
        Logger logger = new Logger(true);
        System.out.println("to the log");
        System.err.println("errors too");
        logger.reset();
        assertSame(console, System.out);
        System.out.println("to the console");
        // The line printed after reset is missing from the log, which shows the redirection ended.
        assertEquals("to the log\nerrors too\n", Files.readString(new File(home, "My Documents/ResponseIO.log").toPath()));
    }
}
