package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.Date;

/**
 * Task to monitor a serial port for data ready. Signals InputHandler if serial
 * data from a device is received.
 */

class IrSerialReadyTask extends Thread {
	private SerialPortLocal serialPortLocal; // serial port to watch
	private IrInputHandler irInputHandler; // Object to handle incoming serial
											// data
	private int napTime = 10; // approximate number of ms to wait before
								// checking port again
	private boolean abort = false; // flag to abort task
	private ResponseIOPacket lastPacket = null;
	
	/**
	 * Construct a SerialReadyTask thread
	 * 
	 * 
	 * @param serialPortLocal -
	 *            serial port to check
	 * @param irInputHandler -
	 *            object to signal
	 */
	IrSerialReadyTask(SerialPortLocal serialPortLocal, IrInputHandler irInputHandler)
			throws IOException {

		// give thread some meaningful name based on the port
		super.setName("PortManager.SerReadyTask.PortName: "
				+ serialPortLocal.getConfig().getPortNameString());

		if (serialPortLocal.getPortNum() == -1) {
			throw new IOException("TermSndTask: serial port not initialized");
		}

		this.serialPortLocal = serialPortLocal;
		this.irInputHandler = irInputHandler;
	}

	/**
	 * Run task until abort flag is true. Check serial port input queue for data
	 * ready. Call inputProcessor of the IrInputHandler when data ready detected
	 */
	public void run() {
	
		System.out.println("SerReadyTask running for " + serialPortLocal.getPortName());

		while (!abort) {
			try {
				if (serialPortLocal.rxReadyCount() > 0) {
					if(waitPacketReady() == true)
					{
						/**	Received a full packet.  Set lastPacket setting 
						 * the timeReceived to Date() which is the time at 
			 			 * the of completly receiving byte(s).
						 */
						setLastPacket(new ResponseIOPacket("", new Date()));
					}
					else
					{
						String portName = serialPortLocal.getPortName();
						
						// Error: Timeout waiting for full data packet
						System.out.println("IR " + portName + " ERROR: Timeout waiting for full data packet");
						
						serialPortLocal.rxFlush();
						System.out.println(portName + " Flushing input queue");
					}
					
					// Process the input
					irInputHandler.inputProcessor(serialPortLocal);
				}

				//
				// Sleep for a short time so other threads get to run too
				//
				try {
					Thread.sleep(napTime);
				} catch (InterruptedException e) {
					// no action required
				}

			} catch (Exception e) {
				abort = true;
				e.printStackTrace(); // notify user
				continue;
			}

		}

		System.out.println("Exiting SerReadyTask for " + serialPortLocal.getPortName());
		
		return;
	}
		
	/**
	 * Waits for a packet.  If the packet is does not properly arrive, return false.
	 * @return true if a full packet is available
	 * @throws IOException
	 */
	  private boolean waitPacketReady() throws IOException 
	  {
	    int packetByteCnt = 7;
	    long timeout_mSec = 100;
	    long startTime_mSec = System.currentTimeMillis();
	    long endTime_mSec = startTime_mSec + timeout_mSec;
	    
	    while(serialPortLocal.rxReadyCount() < packetByteCnt)
	    {
	    	// Data not availible delay for time
	    	try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Nothing
			}
	    	
	    	// Check to see if timeout reached
	    	if(System.currentTimeMillis() > endTime_mSec)
	    	{
	    		// packet failed to arrive properly, return
	    		return false;
	    	}
	    }
	   
	    // packet arrived properly
	    return true;
	  }	

	/**
	 * Allows caller to abort the thread, and wait for it to terminate
	 * 
	 * waitTime - maximum time to wait for thread to terminate (in ms)
	 */
	public void abort(int waitTime) {
		abort = true;

		interrupt(); // wakes up thread that may be waiting

		// Enforce waitTime>=napTime and wait for thread to terminate
		if (waitTime < napTime) {
			waitTime = napTime;
		}
		try {
			join(waitTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Set interval that SerialReadyTask will check for data ready
	 * 
	 * napTime - approximate time to wait between checks for serial port ready
	 * (in ms)
	 */
	public void setPortCheckTime(int napTime) {
		this.napTime = napTime;
	}

	private void setLastPacket(ResponseIOPacket lastPacket) {
		this.lastPacket = lastPacket;
	}

	public ResponseIOPacket getLastReceivedPacket() {
		return lastPacket;
	}
}
