package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Title:				RfOutputHandler
 * Description: Output Handler class used for communicating with the Rf Clicker Hub
 *
 */
 
class RfOutputHandler {
    /**
     * May be null; writeCommand then sends nothing.
     */
    private SerialPortLocal   serialPortLocal;
    private String hubId;
	private String broadcastName;
    private PortInfo pInfo;
    private ReceiverManager receiverManager = null;

    private static final Logger logger = Logger.getLogger(RfOutputHandler.class.getName());


    /**
    * Constructor for RfOutputHandler.
    *
    * @param receiverManager
    * @param serialPortLocal
    * @param pInfo
    */
	public RfOutputHandler(ReceiverManager receiverManager, SerialPortLocal serialPortLocal, PortInfo pInfo) {
        this.serialPortLocal = serialPortLocal;
        this.receiverManager = receiverManager;
        this.pInfo = pInfo;
    }
	
	/**
    * Tells the hub to start a new Class
	*
	* @param classChannel
	* @param classPnCode
	* @param broadcastName
    */
	public void sendStartClass(String classChannel, String classPnCode, String broadcastName) {
	    //Save the broadcast name
	    this.broadcastName = broadcastName;
	 	// Every command is framed by carriage returns on both sides. Example: channel "5", PN "1",
	 	// name "Room" sends "\rC5,1,Room\r".
	 	String command = "\r" + "C" + classChannel + "," + classPnCode + "," + broadcastName + "\r";
	    writeCommand(command, true);
	    logger.config("(ResponseIO.jar) OutputHandlerRF.sendStartClass: " + command);
	}

    /**
    * Tells the hub to end the Class.
    *
    */
    public void sendEndClass() {
        // Upper case letters open and lower case letters close: C/c, Q/q, T/t.
        String command = "\r" + "c" + "\r";
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendEndClass: " + command);
    }

	/**
    * Tells the hub to start a new Question
	*
	*/
	public void sendStartQuestion(String questionType, int questionNum, int responder) {
	    // questionNum and responder are not used by the rf hub
        questionType = questionType.toUpperCase();
        String command = "\r" + "Q" + questionType + "\r";
        writeCommand(command, true);
	    logger.config("(ResponseIO.jar) OutputHandlerRF.sendStartQuestion: " + command);
	}

    /**
    * Tells the hub to end current Question.
    *
    */
    public void sendEndQuestion() {
        String command = "\r" + "q" + "\r";
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendEndQuestion: " + command);
    }

    /**
    * Tells a VPRS clicker to pause the current Question
 	*
    */
    public void sendPauseQuestion() {
        // P1 pauses and P0 resumes.
        String command = "\r" + "P" + "1" + "\r";
        writeCommand(command, true);
	    logger.config("(ResponseIO.jar) OutputHandlerRF.sendPauseQuestion: " + command);
    }

    public void sendResumeQuestion() {
        String command = "\r" + "P" + "0" + "\r";
        writeCommand(command, true);
	    logger.config("(ResponseIO.jar) OutputHandlerRF.sendResumeQuestion: " + command);
    }

    /**
    * Tells the hub to start a new Self Paced Question
    *
    */
    public void sendStartSelfPaced() {
        // Two frames in one write: a plain Q, then T.
        String command = "\r" + "Q" + "\r" + "T" + "\r";
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendStartSelfPaced: " + command);
    }

     /**
    * Tells the hub to end current Self Paced Question
    *
    */
    public void sendEndSelfPaced() {
        String command = "\r" + "t" + "\r";
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendEndSelfPaced: " + command);
    }

   /**
    * Sends an initialization string to the hub
    *
    * @param initString
    */
    public void sendHubInitString(String initString) {
        // Uses the same C command as sendStartClass, with the caller's string in place of channel,
        // PN code and name.
        String command = "\r" + "C" + initString + "\r";
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendHubInitString: " + command);
    }

    /**
     * Sets broadcast name
     * @param broadcastName
     */
    public void setBroadcastName(String broadcastName) {
        this.broadcastName = broadcastName;
    }

    /**
     * Returns broadcast name
     * @return String
     */
    public String getBroadcastName() {
        return broadcastName;
    }

    /**
     * Tells the Rf Hub what the next bind ID should be when a clicker joins
     *
     * @param bindId
     */
    public void sendNextBindId(String bindId) {
        String command = "\r" + "E" + bindId + "\r";
        writeCommand(command, true);
    }

    /**
     * Sends a Keep Alive (K) string to the hub.
     *
     */
    public void sendKeepAlive() {
        // Sent in reply to each 'K' message the hub sends to RfInputHandler.
        String command = "\r" +  "K" + "\r";  // Send 'K'
        writeCommand(command, true);
        logger.config("(ResponseIO.jar) OutputHandlerRF.sendKeepAlive: " + command);
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void writeCommand(String command, boolean retryOnFailure) {
        try {
            // A missing or closed port drops the command without error.
            if(serialPortLocal != null && serialPortLocal.isOpen()) {
                serialPortLocal.putString(command);
                serialPortLocal.txDrain();
            }
        }
        catch(IOException e) {
            // Work around CDC serial drivers that get stuck in a bad state
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("sent only -1")) {
                logger.config("(ResponseIO.jar) CDC serial driver seems to be in a bad state. Requesting that the ReceiverManager reset the port and retry write.");
                // Only the driver's "sent only -1" message asks for a reset, and only when
                // retryOnFailure is true, so a retry can pass false and not ask again.
                if (retryOnFailure && receiverManager != null) {
                    receiverManager.resetPortAndRetryWrite(command);
                }
            }
            else {
                // Any other write error is printed and the command is lost.
                e.printStackTrace();
            }
        }
    }
    
}// End of RfOutputHandler class
