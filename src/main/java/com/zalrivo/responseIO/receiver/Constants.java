package com.zalrivo.responseIO.receiver;

import java.io.PrintStream;

/**
 * Constants of the library.
 */
class Constants
{
	static final String buildNumber = "5.00.0061";

	/**
	 * The console streams as they were when this class was loaded, which Logger makes sure is
	 * before it replaces them.
	 */
	static final PrintStream systemOut = System.out;
	static final PrintStream systemErr = System.err;
}
