package com.zalrivo.responseIO.receiver;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

/**
 * Embedded web server that serves the files of a home directory, such as the question images
 * of the virtual clickers. The serving is handed on to nanohttpd's SimpleWebServer.
 */
class NanoHTTPD
{
	private SimpleWebServer webServer;

	/**
	 * Starts serving homeDir on the given port, on every local address.
	 * @param port
	 * @param homeDir
	 * @throws IOException if the server can not be started
	 */
	public NanoHTTPD( int port, String homeDir ) throws IOException
	{
		webServer = new SimpleWebServer( null, port, new File( homeDir ), true );
		webServer.start();
	}
}
