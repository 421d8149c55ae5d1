package com.zalrivo.responseIO.receiver;

import Serialio.SerialConfig;

/**
 * ReceiverManager
 * 
 * Abstract ReceiverManager class adds some common capabilities to the IRReceiver package and the RFReceiver Package
 * and sets/gets the instructor clicker ID for use during translation
 */
abstract class ReceiverManager 
{
	private static  boolean enableInstructorClicker = false;
	private static String instructorClickerId; 
	
	/**
	 * openPort - opens the currently selected port
	 * @return true if open, false if unable to open
	 */
	public abstract boolean openPort();
	
	/**
	 * closePort - closes the currently selected port
	 * @return true if closed
	 */
	public abstract boolean closePort();
	
	/**
	 * isPortOpen returns the state of the selected port
	 * @return true if open, false if not
	 */
	public abstract boolean isPortOpen();
	
	/**
	 * resetPortAndRetryWrite()
	 * 
	 * resets the port and retries the write.
	 */
	public abstract void resetPortAndRetryWrite(String s);

	SerialConfig getSerialConfig(String aPortName)
	{
		SerialConfig serialConfig = new SerialConfig();
		serialConfig.setPortName(aPortName);
		serialConfig.setBitRate(8);
		serialConfig.setParity(0);
		serialConfig.setDataBits(3);
		serialConfig.setStopBits(0);
		serialConfig.setHandshake(0);
		serialConfig.setRxLen(16 * 1024);
		return serialConfig;
	}
	
	/**
	 * enableInstructorClicker - connects/disconnect the instructorClicker 
	 * 
	 * NOTE: When returning from the instructorClicker dlg, if enableClickerboolean is true, then connect
	 *  the instructor clicker to the channel and try and find it.
	 *  
	 * @param ic wether to enable the instructor clicker
	 */
	public static void enableInstructorClicker(boolean ic)
	{
		enableInstructorClicker = ic;
	}
	
	/**
	 * useInstructorClicker - tells caller whether the instructor clicker driver
	 * is enabled, just because it is enabled, doesn't mean a clicker is connected
	 * 
	 * @return
	 */
	public static boolean useInstructorClicker()
	{
		return enableInstructorClicker;
	}
	
	/**
	 * setInstructorClickerId - sets the instructor clicker id from driver
	 * @param icId - clicker id
	 */
	public static void setInstructorClickerId(String icId)
	{
		instructorClickerId = icId;
	}
	
	public static String getInstructorClickerId()
	{
		return instructorClickerId;
	}
}
