/*
 * Starts one shared socket server on a background thread and sends presentation commands to it as
 * text messages. The server lives in a static field guarded by the class lock, so every
 * ServerManager instance shares it, and isServerRunning only checks that this field is set. Each
 * send method throws InvalidObjectException until startServer has run, then passes a fixed command
 * string to sendToAddin. Listeners are registered through SocketServer's static methods, so
 * registering them does not need a running server.
 */
package com.zalrivo.responseIO.receiver;

import java.io.File;
import java.io.InvalidObjectException;

public class ServerManager implements ServerListener {
	/**
	 * Static, so all ServerManager instances see and share the same server.
	 */
	private static SocketServer socketServer = null;

	@Override
	public boolean startServer() {
		boolean result = false;

		// Locking on the class rather than on the instance makes the check and the creation one
		// step across all instances, so two concurrent calls cannot both create a server.
		synchronized(ServerManager.class) {
			// A repeat call returns false instead of throwing.
			if(isServerRunning()) { // its allowed to be running, not an error...
				result = false;
			} else {
				result = true;
				// The field is set before the thread starts, so isServerRunning is true as soon as
				// this returns.
				socketServer = new SocketServer();
				Thread serverThread = new Thread("ServerManager: WorkspacePPtServerThread") {
					@Override
					public void run() {
						socketServer.runServer();
					}
				};
				serverThread.start();
			}
		}
		return result;
	}

	@Override
	public boolean stopServer() {
		return true;
	}

	@Override
	public boolean isServerRunning() {
		return (socketServer != null);
	}

	public void sendChart(File f) throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}
		// The message is the command, a comma, then the absolute path, for example
		// "PRS_CHART_FILE,/tmp/c.png".
		socketServer.sendToAddin("PRS_CHART_FILE," + f.getAbsolutePath());
	}

	public void stopPresentation() throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}
		socketServer.sendToAddin("PRS_STOP_PRESENTATION");
	}

	public void startQuestion() throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}
		socketServer.sendToAddin("PRS_START_QUESTION");
	}

	public void endQuestion() throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}
		socketServer.sendToAddin("PRS_QUESTION_DONE");
	}

	public void promptInsert() throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}
		socketServer.sendToAddin("PRS_PROMPT_INSERT");
	}

	public final void activatePPT() throws InvalidObjectException {
		if(socketServer == null) {
			throw new InvalidObjectException("Port may not be opened. Call startServer()");
		}

		// On Linux nothing is sent; on other systems the message goes out after
		// Utilities.mySleep(10).
		if(!OSdetection.isLinuxOS())
		{
			Utilities.mySleep(10);
			socketServer.sendToAddin("PRS_ACTIVATEPP");
		}

		System.out.flush();
	}

	public void addSocketServerListener(SocketServerListener socketServerListener) {
		SocketServer.addSocketServerListener(socketServerListener);
	}

	public void removeSocketServerListener(SocketServerListener socketServerListener) {
		SocketServer.removeSocketServerListener(socketServerListener);
	}
}
