package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import java.io.IOException;

class RFReadAhead extends Thread
{
	private static final int queueSize = 80000;		// test a large queue size
	private ReadAheadQueue raq;
	private SerialPortLocal ser_port;
	private int channel;
	private final Object channelSemaphore = new Object();  	// semaphore to protect channel
	private boolean abort = false;					// flag to abort task
	private RfSerialReadyTask rfSerialReadyTask;
	private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(RFReadAhead.class.getName());



	RFReadAhead(SerialPortLocal ser_port, RfInputHandler rIn, RfOutputHandler rOut) throws IOException
	{
		super.setName("PortManager.RFReadAhead.PortName: " + ser_port.getConfig().getPortNameString());

		if (ser_port.getPortNum() == -1)
		{
			throw new IOException("TermSndTask: serial port not initialized");
		}

		this.ser_port = ser_port;

		raq = new ReadAheadQueue(queueSize );

		rfSerialReadyTask = new RfSerialReadyTask(ser_port, rIn, rOut );
		rfSerialReadyTask.start();
	}

	public void abort( int waitTime )
	{
		this.abort = true;

		interrupt(); // wakes up thread that may be waiting

		rfSerialReadyTask.abort( waitTime );

		return;
	}

	public void run()
	{
		int rdyCnt;

		logger.config("(ResponseIO.jar) RFReadAheadTask running for " + ser_port.getPortName());

		while (!this.abort)
		{
			try
			{
				if( (rdyCnt = ser_port.rxReadyCount()) > 0 )
				{
					if (rdyCnt > 64 )
						logger.config( "(ResponseIO.jar) !!!WARNING: readAheadBuffer greater than 64, current size = " + rdyCnt);


					byte [] buf = new byte[ rdyCnt ];
					ser_port.getData( buf );

					for (int i=0;  i< rdyCnt; i++)
					{
						raq.put(buf[i]);
					}

					// need a way to get the class channel for this thread
					synchronized(channelSemaphore)
					{
						if( buf[0] == 'C' )
						{
							if( rdyCnt > 1 )
								channel = buf[1];
							else
								logger.config( "(ResponseIO.jar) Received a C, but no channel number" );
						}
					}
				}

			} catch (Exception e)
			{
				this.abort = true;
				logger.config("(ResponseIO.jar) " + e.getMessage() );
				continue;
			}

			// Sleep for a short time so other threads get to run too
			try
			{
				Thread.sleep(1);
			} catch (InterruptedException e) { }
		}

		logger.config("(ResponseIO.jar) Exiting RFReadAheadTask for " + ser_port.getPortName());

		return;
	}


	synchronized private int getChannel()
	{
		synchronized( channelSemaphore )
		{
			return channel;
		}
	}
	
	synchronized private byte[] getByteFromReadAheadBuffer()
	{
		byte[] temp = new byte[1];
		
		try
		{
			temp[0] = raq.get();
			return temp;
		} catch (InterruptedException e)
		{
			return temp;
		}
	}


	synchronized private int readyCountRFReadAhead()
	{
		return raq.available();
	}

	/**
	 *
	 * Task to monitor the read-ahead queue for data ready. Passes complete
	 * packets to the RfInputHandler.
	 */
	class RfSerialReadyTask extends Thread
	{
		private SerialPortLocal serialPortLocal; // serial port to watch
		private RfInputHandler rfInputHandler;
		private RfOutputHandler rfOutputHandler;
		private int napTime = 10; // minimum wait time used by abort (in ms)
		private boolean abort = false; // flag to abort task

		/**
		 * Construct a SerialReadyTask thread
		 */
		RfSerialReadyTask(SerialPortLocal serialPortLocal, RfInputHandler rIn, RfOutputHandler rOut) throws IOException
		{
			// give thread some meaningful name based on the port
			super.setName("PortManager.SerReadyTask.PortName: " + serialPortLocal.getConfig().getPortNameString());

			if (serialPortLocal.getPortNum() == -1)
			{
				throw new IOException("TermSndTask: serial port not initialized");
			}

			this.serialPortLocal = serialPortLocal;
			this.rfInputHandler = rIn;
			this.rfOutputHandler = rOut;

		}

		/**
		 * Run task until abort flag is true. Check the read-ahead queue for
		 * data ready. Call inputProcessor of the RfInputHandler when a packet is read
		 */
		public void run()
		{
			String s = "";


			logger.config("SerReadyTask running for " + serialPortLocal.getPortName());

			while (!this.abort)
			{
				try
				{
					if (readyCountRFReadAhead() > 0)
					{

						s  = waitPacketReadyRfBuffered();

						if( s.equals("") == false && s.charAt(0) != 13 )
						{
							rfInputHandler.inputProcessor(s, rfOutputHandler);
						}
					}
					//
					// Sleep for a short time so other threads get to run too
					//
					try
					{
						Thread.sleep(1);
					} catch (InterruptedException e)
					{
						// no action required
					}

				} catch (Exception e)
				{
					this.abort = true;
					e.printStackTrace(); // notify user
					continue;
				}
			}

			logger.config("(ResponseIO.jar) Exiting SerReadyTask for " + serialPortLocal.getPortName());

			return;
		}

		/**
		 * Waits for a packet ending in a carriage return.
		 * @return the data that was read, including the end-of-packet character
		 * @throws IOException
		 */
		private String waitPacketReadyRfBuffered() throws IOException 
		{
			boolean inData = true;
			byte [] buf;
			String s = "";
			String c = "";    
			int count = 0;
			byte init = -1;

			while(inData == true && !abort)
			{
				if( readyCountRFReadAhead() > 0)
				{
					buf = getByteFromReadAheadBuffer();
					byte myByte = buf[0];
					
					if(count == 0)
						init = buf[0];
					 
					// channel indicator, getting class channel if clicker in buffer
					if(count == 1 && init == 'C')
					{
						synchronized( channelSemaphore )
						{
							rfInputHandler.setClassChannel(myByte & 0xFF);		// the channel byte of this packet
						}
					}
					c = new String(buf, "UTF-8");
					s = s.concat(c);

					// check for end-of-packet character
					if (myByte == '\r')
					{
						inData = false;
					}
					count++;
				}
				else
				{
					// Data not available, delay for time
					try { 
						Thread.sleep(1);
					} catch (InterruptedException e) 
					{
						logger.config("(ResponseIO.jar) waitPackertRF error: " + e.getMessage() );
					}
				}
			}

			// a packet cut short by abort is dropped
			return inData ? "" : s;
		}


		/**
		 * Allows caller to abort the thread, and wait for it to terminate
		 *
		 * waitTime - maximum time to wait for thread to terminate (in ms)
		 */
		private void abort(int waitTime)
		{
			abort = true;

			interrupt(); // wakes up thread that may be waiting

			// Enforce waitTime>=napTime and wait for thread to terminate
			if (waitTime < napTime)
			{
				waitTime = napTime;
			}
			try
			{
				join(waitTime);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			return;
		}

		/**
		 * Set the napTime value
		 *
		 * napTime - time in ms
		 */
		public void setPortCheckTime(int napTime)
		{
			this.napTime = napTime;
		}
	}	
}
