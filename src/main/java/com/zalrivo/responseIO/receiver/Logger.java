package com.zalrivo.responseIO.receiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 
 * Class to provide some logging capability built on top of System.setOut(arg),
 * and System.setErr(arg)
 * 
 */

public class Logger {
	// Loads Constants, which keeps the console streams for reset(), before they are replaced.
	private static final PrintStream console = Constants.systemOut;
	private PrintStream aPrintStream;
	private String logDirectory; // = My Documents
	private String logfilename;
	private boolean logFile;
	
	public Logger(boolean logFile)
	{
        this.aPrintStream = new PrintStream(new FltrdStream(new ByteArrayOutputStream()));
        this.logfilename = "ResponseIO.log";
        this.logDirectory = System.getProperty("user.home") + File.separator + "My Documents";
        
        this.logFile = logFile;
        new File(logDirectory).mkdirs();
        
        // Delete the log file if it exists.
        new File(logDirectory + "/" + logfilename).delete();
        
        // re-set the out and err streams
        System.setOut(aPrintStream);
        System.setErr(aPrintStream);
	}

	public void reset()
	{
		System.setErr(Constants.systemErr);
		System.setOut(Constants.systemOut);
	}
	
	class FltrdStream extends FilterOutputStream {
		public FltrdStream(OutputStream aStream) {
			super(aStream);
		}

		public void write(byte b[]) throws IOException {
		}

		public void write(byte b[], int off, int len) throws IOException {
			String aString = new String(b, off, len);
			
			FileWriter fw = null;
			
			if(logFile == true)
			{
				try {fw = new FileWriter(logDirectory + "/" + logfilename, true); }
				catch (IOException error) { }
				
				if(fw != null)
				{
					try { fw.write(aString); }
					finally { fw.close(); }
				}
			}
		}
	}
}
