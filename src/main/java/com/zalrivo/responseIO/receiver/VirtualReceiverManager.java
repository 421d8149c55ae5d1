package com.zalrivo.responseIO.receiver;

import com.zalrivo.responseIO.domain.AnswerKey;
import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.Question;

import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Virtual Receiver Manager manages virtual clickers, their responses, their
 * registration, and other operations that could be performed on virtual
 * clickers.  It's the controller for the virtual clickers.
 *<p>
 * Note: Setting the loggerOn flag to true will turn on the logging
 * feature.
 *
 */
public class VirtualReceiverManager extends ReceiverManager 
{
	/**
	 * Controller for our Virtual Clickers
	 */
	private static SocketServerVirtualClicker socketServerSoftClicker;
	
	/**
	 * web server to serve up content
	 */
	private static volatile NanoHTTPD nanoHTTPD;
	
	/** PortInfo provides information relevant to the Receiver that will be
	 * communicated to the clients (clients are Virtual Clickers).
	 */
	private PortInfo portInfo;
	
	/** The home directory containing the files for the web server.
	 */
	private String homeDir;
	
	/** Gets the joins and answers of the virtual clickers.
	 */
	private ReceiverListener receiverListener;
	
	/**
	 * Constructor which sets the PortInfo for the clients (clients are Virtual
	 * Clickers).
	 * 
	 * @param portInfo 
	 */
	public VirtualReceiverManager( PortInfo portInfo )
	{
		boolean loggerOn = true; // set this to false to turn logging of responses off.
		Logger logger = new Logger( loggerOn );
		this.portInfo = portInfo;
	}

	/** Opens on port 15555. Starts up the embedded web server.
	 * Allows virtual clickers to connect to Receiver Manager.
	 */
	@Override
	public boolean openPort()
	{
		// 15555 is the port used by the no-argument and boolean-only overloads.
		return startServer( 15555, true );
	}
	
	/** Opens on the passed in port. Starts up the embedded web server.
	 * Allows virtual clickers to connect to Receiver Manager.
	 * 
	 * @param port
	 * @return boolean True if the the port opened.
	 */
	public boolean openPort( int port )
	{
		return startServer( port, true );
	}

	/** Opens on port 15555. Can start up the embedded web server.
	 * Allows virtual clickers to connect to Receiver Manager.
	 * 
	 * @param startHttpd True if web server should be opened.
	 * @return boolean True if the the port opened.
	 */
	public boolean openPort( boolean startHttpd )
	{
		return startServer( 15555, startHttpd );
	}
	
	/** Opens on passed in port. Can start up the embedded web server.
	 * Allows virtual clickers to connect to Receiver Manager.
	 * 
	 * @param port
	 * @param startHttpd True if web server should be opened.
	 * @return boolean True if the the port opened.
	 */
	public boolean openPort( int port, boolean startHttpd )
	{
		return startServer( port, startHttpd );
	}

	/**
	 * Always returns true. The server is built here, before its thread starts, so isPortOpen() is
	 * true as soon as this returns.
	 */
	private boolean startServerLocal()
	{
		VirtualReceiverManager.socketServerSoftClicker = 
				new SocketServerVirtualClicker( VirtualReceiverManager.this, 
						homeDir, portInfo );
		socketServerSoftClicker.inputHandlerRf.addReceiverListener( receiverListener );
		final SocketServerVirtualClicker server = socketServerSoftClicker;
		//Accept clients
		final Thread thread = new Thread( "VirtualServerManager: SoftClickerServerThread" )
		{
		    public void run() 
		    {
		    	System.out.println( "socketServerSoftClicker=" + server );
		    	server.runServer();
		    }
		};
		thread.start();
		
		return true;
	}
	
	/**
	 * portNumber only reaches the web server. The clicker socket server is built from homeDir and
	 * portInfo.
	 */
	private boolean startServer( int portNumber, boolean startHttpd )
	{
		// The state is held in a static field, so a server opened by any instance makes this
		// return false for all of them.
		synchronized( VirtualReceiverManager.class )
		{
			if( isPortOpen() ) 
			{
				// Already running
				return false;
			}
		
			if( startHttpd )
			{
				// A failure to start the web server is only printed; the socket server is started
				// anyway.
				startupNanoHTTPD( portNumber );
			}
			System.out.println( "Started NanoHTTPD" );
			return startServerLocal();
		}
	}

	@Override
	public boolean closePort()
	{
		// A port that is not open gives false. The web server is left running and is reused by
		// the next open.
		if( socketServerSoftClicker == null )
		{
			return false;
		}
		socketServerSoftClicker.stopServer();
		socketServerSoftClicker = null;

		return true;
	}

	@Override
	public boolean isPortOpen()
	{
		// This checks the static field, so the result is shared by every instance.
		return (socketServerSoftClicker != null);
	}
	
	

	/* (non-Javadoc)
	 * @see com.zalrivo.responseIO.receiver.ReceiverManager#resetPortAndRetryWrite(java.lang.String)
	 */
	@Override
	public void resetPortAndRetryWrite(String message){}

	/** Starts the embedded web server, serving from the temp directory.
	 * 
	 * @param portNumber
	 */
	private void startupNanoHTTPD( int portNumber )
	{
		try 
		{
			// At most one web server exists per JVM. A later call with another port keeps the
			// first server and its port.
			if( nanoHTTPD == null )
			{
				// homeDir is set only by the instance that created the web server. In every other
				// case it stays null and is passed on as null.
				homeDir = System.getProperty("java.io.tmpdir" );
				System.out.println( "About to start HTTPD server" );
				nanoHTTPD = new NanoHTTPD( portNumber, homeDir );
			}
		} catch( IOException ioe )
		{
			System.err.println( "Couldn't start HTTPD server:\n" + ioe );
		}
	}

	/** Sends the timer information to the clients.
	 * 
	 * @param timerInformation
	 * @exception InvalidObjectException
	 */
	public void sendTimerInformation( String timerInformation ) throws InvalidObjectException
	{
		// Every forwarding method below makes this same check on the static field, so each one
		// also throws if called before openPort or after closePort.
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.sendTimerInformation( timerInformation );
		}
	}
	
	/** Send information the Clients that auto-send is on.
	 * @param cpsAutoSend
	 * @exception InvalidObjectException
	 */
	public void sendCPSAutoSendOn( String cpsAutoSend ) throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.sendAutoSendOn( cpsAutoSend );
		}
	}
	
	/** Tells the clients that the mask feature is on.
	 * @param cpsMask
	 * @exception InvalidObjectException
	 */
	
	public void sendCPSMaskOn( String cpsMask ) throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.sendMaskOn( cpsMask );
		}
		
	}
	
	/** Start a virtual clicker session.
	 * 
	 * @exception InvalidObjectException
	 */
	public void startClass() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.startClass();
		}
	}

	/** End the virtual clicker session.
	 * 
	 * @exception InvalidObjectException
	 */
	public void endClass() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.endClass();
		}
	}

	/** Start a question. Questions appear on the clients and they have the
	 * ability to respond.
	 * 
	 * @param question
	 * @param questionNumber
	 * @exception InvalidObjectException
	 */
	
	public void startQuestion( Question question, int questionNumber ) throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.startQuestion( question, questionNumber );
		}
	}
	
	/**
	 * Start an assignment with the given answer key.
	 * @param answerKey
	 * @exception InvalidObjectException
	 */
	public void startSMA( AnswerKey answerKey ) throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		} else
		{
			socketServerSoftClicker.startSMA( answerKey );
		}
	}

	/** Ends the question. Clients can no longer respond.
	 * 
	 * @exception InvalidObjectException
	 */
	public void endQuestion() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		}else
		{
			socketServerSoftClicker.endQuestion();
		}
	}
	
	/** Pauses the question. Clients will see the question but can not respond.
	 * 
	 * @exception InvalidObjectException
	 */
	public void pauseQuestion() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		}else
		{
			socketServerSoftClicker.pauseQuestion();
		}
	}
	
	/** Resumes the paused question. Clients will be able to respond to the
	 * question again.
	 * @exception InvalidObjectException
	 */
	public void resumeQuestion() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		}else
		{
			socketServerSoftClicker.resumeQuestion();
		}
	}
	
	/** Start an assignment. Clients will be able to respond to questions with
	 * the assignment feature.
	 * 
	 * @exception InvalidObjectException
	 */
	public void startHomework() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		}else
		{
			socketServerSoftClicker.startHomework();
		}
	}
	
	/** Ends the assignment. Clients will no longer be able to respond again.
	 * 
	 * @exception InvalidObjectException
	 */
	public void endHomework() throws InvalidObjectException
	{
		if( socketServerSoftClicker == null )
		{
			throw new InvalidObjectException( "Port may not be opened. Call openPort() or openPort(int portNumber)" );
		}else
		{
			socketServerSoftClicker.endHomework();
		}
	}
	
	/** Adds the listener that gets the joins and answers of the virtual clickers, as the RF
	 * clickers give them. Add it before the port is opened.
	 * 
	 * @param receiverListener
	 */
	public void addReceiverListener( ReceiverListener receiverListener )
	{
		this.receiverListener = receiverListener;
	}
	
	/** Add a VirtualClickerListen that will listen for VirtualClickerEvents.
	 * 
	 * @param virtualClickerListener
	 */
	public static void addVirtualClickerListener( VirtualClickerListener virtualClickerListener )
	{
		// This registers on the SocketServerVirtualClicker class itself, so no instance or open
		// port is needed.
		SocketServerVirtualClicker.addVirtualClickerListener( virtualClickerListener );
	}
	
	
}
