package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.type.ConfigureClickerType;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.logging.Logger;

/**
 * <p>Title: RfReceiverManager</p>
 * <p>Description: ReceiverManager for an RF receiver on a serial port</p>
 */
public class RfReceiverManager extends ReceiverManager {
	/**
	 * Each hex digit of these masks is read as one bit by packIntToByte, so every digit must be 0
	 * or 1. For example, 0x101001 pads to "00101001" and packs to 41 (0x29). Like getTestTypeByte,
	 * every mask sets 0x20.
	 */
	private static final int MASK_SET_CLOSED        = 0x101001;
	private static final int MASK_REMOTE_SU_OPEN_LOANER = 0x101000;
	private static final int MASK_REMOTE_SU_OPEN_MASTER = 0x101010;
	private static final int MASK_REMOTE_SU_CLOSED_LOANER = 0x101100;
	private static final int MASK_REMOTE_SU_CLOSED_MASTER = 0x101101;
	private static final int MASK_REMOTE_SU_CLEAR_SETUP = 0x101011;

	private RfOutputHandler rfOutputHandler = null;
	private RFReadAhead     rfReadAheadTask = null;

	private SerialPortLocal ser_port = null;
	private PortInfo        portInfo = null;    // Passed into various methods.
	private ReceiverListener receiverListener;
	private RfInstructorListener instructorListener;

	private final static Logger logger    = Logger.getLogger(RfReceiverManager.class.getName());

	/**
	 * Constructor
	 * @param portInfo The portInfo representing the new port.
	 */
	public RfReceiverManager(PortInfo portInfo){
		this.portInfo = portInfo;
	}

	/**
	 * Attempt to open the port.
	 * @return true if the port is opened.
	 */
	@Override
	public boolean openPort() {
		// An already-open port is left as it is, so its handlers and read-ahead thread are not
		// rebuilt.
		boolean result = isPortOpen();
		if(!result)    {
			logger.config("(ResponseIO.jar) RfReceiverManager.openPort(): Opening port (" + this.portInfo.getPortName() + ")");
			try {
				initializeSerialPort();
				// The input handler takes the listeners stored at this moment. Listeners added
				// after openPort do not reach it until the port is reopened.
				RfInputHandler rfInputHandler = new RfInputHandler(this.portInfo);
				rfInputHandler.addReceiverListener( this.receiverListener );
				rfInputHandler.addInstructorListener( this.instructorListener );
				this.rfOutputHandler = new RfOutputHandler(this, this.ser_port, this.portInfo);
				// The output handler and read-ahead thread are rebuilt on every open. Callers must
				// not keep the old output handler.
				this.rfReadAheadTask = new RFReadAhead(this.ser_port, rfInputHandler, this.rfOutputHandler);
				this.rfReadAheadTask.setPriority(Thread.MAX_PRIORITY);
				this.rfReadAheadTask.start();
				result = true;
			} catch(IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Attempt to close the port.
	 * @return true if the port is closed.
	 */
	@Override
	public boolean closePort() {
		logger.config("(ResponseIO.jar) RfReceiverManager.closePort(): Just inside");
		if(this.rfReadAheadTask != null) {
			// The reader thread is stopped before the serial port is closed beneath it.
			this.rfReadAheadTask.abort(2000);
			this.rfReadAheadTask = null;
		}
		if(this.rfOutputHandler != null) {
			this.rfOutputHandler = null;
		}
		closeSerialPort();
		return true;
	}

	private void initializeSerialPort() throws IOException{
		// Any earlier port is closed first so it is not left open once the field is replaced.
		if(this.ser_port != null){
			closeSerialPort();
		}
		this.ser_port = new SerialPortLocal();
		this.ser_port.setConfig(getSerialConfig(this.portInfo.getPortName()));
		this.ser_port.open();
		// Bytes already waiting in the receive buffer are dropped before the read-ahead thread
		// starts.
		this.ser_port.rxFlush();
	}

	private void closeSerialPort(){
		if(this.ser_port != null){
			logger.config("(ResponseIO.jar) RfReceiverManager.closePort(): Closing port (" + this.ser_port.getName() + ")");
			try {
				this.ser_port.close();
			}catch(Exception e) {
				e.printStackTrace();
			}
			// The field is cleared even if close fails, so isPortOpen reports false afterwards.
			this.ser_port = null;
		}
	}

	/**
	 * Attempt to reset the port and resend a previous command to
	 * the hardware.
	 * @param responseCommand
	 */
	@Override
	public void resetPortAndRetryWrite(String responseCommand) {
		// Closing and reopening replaces rfOutputHandler. The command is resent only through the
		// new handler, and only if the reopen succeeded.
		closePort();
		if(openPort()) {
			if(this.rfOutputHandler != null) {
				this.rfOutputHandler.writeCommand(responseCommand, false);
			}
		}
	}

	/**
	 * Checks if a specific port is open.
	 * @return true if the port is opened
	 */
	@Override
	public boolean isPortOpen() {
		boolean result = false;
		if(ser_port != null) {
			result = ser_port.isOpen();
		}
		logger.config("(ResponseIO.jar) RfReceiverManager.isPortOpen(): isOpen (" + result + ")");
		return result;
	}

	/**
	 * Adds a clicker Event Listener
	 * @param receiverListener
	 */
	public void addReceiverListener(ReceiverListener receiverListener) {
		this.receiverListener = receiverListener;
	}

	/**
	 * Adds an instructor Event Listener
	 * @param instructorListener
	 */
	public void addInstructorListener(RfInstructorListener instructorListener)    {
		this.instructorListener = instructorListener;
	}

	/**
	 * Start a class and send the broadcast name to all clickers
	 * @param bResetStatistics Sets bit 0 of the test type byte
	 * @param bPaceMode Sets bit 1 of the test type byte
	 * @param broadcastName
	 * @throws InvalidObjectException
	 */
	public void startClass(boolean bResetStatistics, boolean bPaceMode, String broadcastName) throws InvalidObjectException {
		// A null name throws NullPointerException from trim, not InvalidObjectException.
		if(!isValidBroadcastName(broadcastName)) {
			throw new InvalidObjectException("Broadcast Name must be 1 to 10 characters long.");
		}
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		byte   paceModeByte  = getTestTypeByte(bResetStatistics, bPaceMode);
		// The test type byte plus three spaces gives a 4-character field. Reset and pace together
		// give 0x23, '#'.
		String paceModeByteAsStr = ((char)paceModeByte) + "   ";
		String hubIdAsStr = getHubId(this.portInfo.getReceiverRadioId());
		this.rfOutputHandler.sendStartClass(hubIdAsStr, paceModeByteAsStr, broadcastName);
	}

	/**
	 * Setup the hub for a class and send the broadcast name to all clickers
	 * @param hubId If not closed then ignored. Length: 1 to 4 hex characters
	 * @param cct The setup mode for the hub
	 * @param broadcastName The name of the broadcast. Length: 1 to 10 characters
	 * @throws InvalidObjectException Thrown if the port is not open or errors in the other attributes
	 */
	public void startClass(String hubId, ConfigureClickerType cct, String broadcastName) throws InvalidObjectException {
		// Validate Settings
		if(cct == null) {
			throw new InvalidObjectException("ConfigureClickerType can not be null.");
		}
		// Open types always use the name from cct. Closed types use it only when the given name is
		// null or blank.
		if(!cct.isClosedTypes() || broadcastName == null || (broadcastName.trim().length() <= 0)) {
			broadcastName = cct.getBroadcastName();
		}
		if(!isValidBroadcastName(broadcastName)) {
			throw new InvalidObjectException("Broadcast Name must be 1 to 10 characters long.");
		}
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		// A null hubId with a closed type throws NullPointerException. The id is stored on the
		// handler before it is validated, so a rejected id stays set.
		if(cct.isClosedTypes()) {
			this.rfOutputHandler.setHubId(hubId.toUpperCase());
		} else {
			this.rfOutputHandler.setHubId("0000");
		}
		if(!isValidHubId(this.rfOutputHandler.getHubId())) {
			throw new InvalidObjectException("HubId must be 1 to 4 hex characters long.");
		}

		// Set Up Data
		int    flags = getFlag(cct);
		// CLOSEDMASTER (0x101101) becomes "00101101", which packs to 32+8+4+1 = 45.
		char   byteH = packIntToByte(flags);
		String paceModeByteAsStr = byteH + "   ";
		// Send Info
		this.rfOutputHandler.sendStartClass(this.rfOutputHandler.getHubId(),
				paceModeByteAsStr, broadcastName);
	}

	/**
	 * Send the end class flag to all clickers
	 */
	public void endClass()  throws InvalidObjectException{
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendEndClass();
	}

	/**
	 * Send start of Question flag to all clickers
	 * @param renamedAnswerChoices Any of the answer choices can be renamed but if the wish to be used the clickers
	 * should be programmed with the letter A, B, C, D, .... Length: 10 characters
	 * @param questionTimeInSec The question time in seconds
	 * @param questionType The question type
	 */
	public void startQuestion(String renamedAnswerChoices, int questionTimeInSec, int questionType) throws InvalidObjectException{
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendStartQuestion(renamedAnswerChoices, questionTimeInSec, questionType);
	}

	/**
	 * Send the end Question flag to all clickers
	 */
	public void endQuestion() throws InvalidObjectException {
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendEndQuestion();
	}

	/**
	 * Send the pause Question flag to all clickers
	 */
	public void pauseQuestion() throws InvalidObjectException {
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendPauseQuestion();
	}
	/**
	 * Send the resume Question flag to all clickers
	 */
	public void resumeQuestion() throws InvalidObjectException {
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendResumeQuestion();
	}

	/**
	 * Send start of self paced test flag to all clickers
	 */
	public void startSelfPacedTest() throws InvalidObjectException {
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendStartSelfPaced();
	}

	/**
	 * Send end of self paced test flag to all clickers
	 */
	public void endSelfPacedTest() throws InvalidObjectException {
		if(this.rfOutputHandler == null) {
			throw new InvalidObjectException("Port may not be opened. Call openPort()");
		}
		this.rfOutputHandler.sendEndSelfPaced();
	}

	private String getHubId(String hubId)    {
		// An id shorter than 4 characters becomes a single space. Longer ids keep only their last
		// 4 characters.
		String result = " ";
		int length = hubId.length();
		if(length >= 4) {
			result = hubId.substring(length - 4, length);
		}
		return result;
	}

	private byte getTestTypeByte(boolean bResetStatistics, boolean bPaceMode){
		byte flag = 0x20;
		if(bResetStatistics){
			flag = setBit(0, flag);
		}
		if(bPaceMode) {
			flag = setBit(1, flag);
		}
		return flag;
	}

	private static byte setBit(int position, byte base){
		byte bit = 1; bit <<= position;
		return (byte)(base | bit);
	}

	private int getFlag(ConfigureClickerType cct){
		// Any type not listed below falls back to the STANDARD setting.
		int flag = MASK_REMOTE_SU_CLEAR_SETUP;

		if (cct == ConfigureClickerType.CLOSED){
			flag = MASK_SET_CLOSED;
		} else
			if (cct == ConfigureClickerType.CLOSEDLOANER){
				flag = MASK_REMOTE_SU_CLOSED_LOANER;
			} else
				if (cct == ConfigureClickerType.CLOSEDMASTER){
					flag = MASK_REMOTE_SU_CLOSED_MASTER;
				} else
					if (cct == ConfigureClickerType.LOANER){
						flag = MASK_REMOTE_SU_OPEN_LOANER;
					} else
						if (cct == ConfigureClickerType.MASTER){
							flag = MASK_REMOTE_SU_OPEN_MASTER;
						} else
							if (cct == ConfigureClickerType.STANDARD){
								flag = MASK_REMOTE_SU_CLEAR_SETUP;
							}
		return flag;
	}

	/**
	 * Reads each hex digit of the value as a bit (0 or 1) and packs the
	 * eight digits into one byte.
	 */
	private static char packIntToByte(int binary){
		char returnBinary = 0;
		int digits = 8;
		int[] digitMask = {128, 64, 32, 16, 8, 4, 2, 1};
		String inputString =  Integer.toHexString(binary);
		inputString = stringPadLeft(inputString, "0", digits);
		try {
			for(int index = 0; index < digits; index++){
				// A digit above 1 multiplies its weight, and a-f makes parseInt throw
				// NumberFormatException, which this catch does not handle.
				returnBinary += Integer.parseInt(inputString.substring(index, index + 1)) * digitMask[index];
			}
		}catch (ArrayIndexOutOfBoundsException e){
			logger.config("(ResponseIO.jar) Error: Packing Binary Byte String [" + inputString + "]");
		}
		return returnBinary;
	}

	private static String stringPadLeft(String inputString, String padString, int length){
		String returnString = inputString;
		int inputStringLength = inputString.length();
		// Pads only. A longer string is returned unchanged.
		for(int index = inputStringLength; index < length; index++){
			returnString = padString + returnString;
		}
		return returnString;
	}

	/**
	 * Name should be 1 to 10 characters.
	 * @param broadcastName
	 * @return true if the name is valid
	 */
	private boolean isValidBroadcastName(String broadcastName) {
		boolean result = true;
		int len = broadcastName.trim().length();

		// Length is measured after trimming, but characters are checked from the start of the
		// untrimmed string.
		if( len <= 0 || len > 10) {
			result = false;
		} else {
			for( int i=0; i<len; i++ ) {
				char c = broadcastName.charAt(i);
				if( !isValidCharacter(c)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private boolean isValidHubId(String hubId) {
		boolean result = true;
		int len = hubId.trim().length();

		if( len <= 0 || len > 4) {
			result = false;
		} else {
			for( int i=0; i<len; i++ ) {
				char c = hubId.charAt(i);
				if( !isValidHexCharacter(c)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	private boolean isValidHexCharacter(char c) {
		boolean result = false;

		if( c=='0' || c=='1' || c=='2' || c=='3' || c=='4' || c=='5' || c=='6' || c=='7' || c=='8' || c=='9' ||
				c=='a' || c=='A' || c=='b' || c=='B' || c=='c' || c=='C' || c=='d' || c=='D' || c=='e' ||
				c=='E' || c=='f' || c=='F' ) {
			result = true;
		}
		return result;
	}

	private boolean isValidCharacter(char c) {
		// Character.isLetter and isDigit also accept non-ASCII letters and digits.
		return( Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c) || (c=='_') || (c=='-') );
	}
}
