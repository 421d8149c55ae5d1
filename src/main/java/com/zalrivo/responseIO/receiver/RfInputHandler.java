package com.zalrivo.responseIO.receiver;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.RadioInfo;
import com.zalrivo.responseIO.domain.Response;
import com.zalrivo.responseIO.type.ClickerType;
import com.zalrivo.responseIO.type.LevelType;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Title:			RfInputHandler
 * Description:	RadioFrequency InputHandler class
 *
 */
class RfInputHandler {
    /**
     * Join code worked out from the last 'C' message; null until one arrives.
     */
    private String strJoinCode;
    private String errMessage = null;
    /**
     * Joined clickers keyed by bind id; a repeated bind id replaces the earlier entry.
     */
    private HashMap<String, RadioInfo> radioInfoMap = new HashMap<String, RadioInfo>();
    private RfInstructorHandler rfInstructorHandler;
    private int classChannel = -1;
    private int classChannelPNCode = -1;
    private int dataChannel = -1;
    private int dataChannelPNCode = -1;
    /**
     * -2 marks a virtual receiver and -1 means no 'C' message yet; a 'C' message overwrites
     * either.
     */
    private int jumpCode = -1;
    private int joinCode = -1;
    private int instanceNumber = 0;
    private volatile boolean inInputProcessor = false;

    private PortInfo portInfo;
    private ReceiverListener receiverListener;
    private static final Logger logger = Logger.getLogger(RfInputHandler.class.getName());

    /**
     * Constructor for RfInputHandler.
     *
     * @param portInfo
     */

    public RfInputHandler(PortInfo portInfo) {
        this.portInfo = portInfo;
        if (portInfo.isVirtualReceiver()) {
            // Assign an invalid jump code so that join code will always be 'temp'
            jumpCode = -2;
        } else {
            // Only physical receivers get an instructor handler, so addInstructorListener does
            // nothing for a virtual one.
            rfInstructorHandler = new RfInstructorHandler();
        }

    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addReceiverListener(ReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    public void addInstructorListener(RfInstructorListener listener) {
        if (rfInstructorHandler != null) {
            rfInstructorHandler.addInstructorListener(listener);
        }
    }

    /**
     * Look up the RadioInfo joined under the given bind id
     * @param key - bind id
     * @return RadioInfo
     */
    public synchronized RadioInfo processName(String key) {
        RadioInfo radioInfo = null;
        try {
            // Returns null for a bind id that never joined.
            radioInfo = radioInfoMap.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return radioInfo;
    }

    /**
     * Main controller to parse all String messages received
     * from the RF serial port.  The first character selects the event type.
     *
     * @param input - String
     * @param rfOutHandler - handler used to answer keep alive requests
     */
    public synchronized void inputProcessor(String input, RfOutputHandler rfOutHandler) {
        // Stays true for the whole dispatch so areWeProcessingPacket, which is not synchronized,
        // can see a packet in progress; volatile so that it sees the change.
        inInputProcessor = true;
        try {
            String[] dataArray = input.split(",");
            // An empty input throws here. The first character picks the message type; unknown types
            // fall through with no action.
            char firstChar = input.charAt(0);
            RadioInfo radioInfo = null;

            switch (firstChar) {
                case 'H':
                    logger.config("(ResponseIO.jar) InputHandlerRf.inputProcessor.HOST_STRING");
                    break;  // Log all string data coming from Hub

                case 'C':
                    logger.config("(ResponseIO.jar) InputHandlerRf.inputProcessor.START_CLASS");

                    // Characters 2 and 3 carry the data channel and its PN code offset by 0x20, so the
                    // input needs at least four characters. Example: '%' (0x25) gives data channel 5.
                    char dataChannelTemp = input.charAt(2);
                    char dataChannelPnCodeTemp = input.charAt(3);
                    // The class channel is the value given to setClassChannel, not read from the
                    // message. At 0x72 and above it loses 0x70 and gets PN code 1; from 0x21 to 0x71
                    // it loses 0x20 and gets PN code 0; at 0x20 or below both stay as they are.
                    // Example: 0x75 (117) becomes 5 with PN 1.
                    if (classChannel >= (0x72)) {
                        classChannelPNCode = 1;
                        classChannel = classChannel - (0x70);
                    } else if (classChannel > 0x20) {
                        classChannelPNCode = 0;
                        classChannel = classChannel - 0x20;
                    }
                    dataChannel = dataChannelTemp - 0x20;
                    dataChannelPNCode = dataChannelPnCodeTemp - 0x20;

                    // Every six channels share a jump code: channels 2 to 7 give 1, 8 to 13 give 2.
                    // Example: channel 5 gives (5+4)/6 = 1.
                    jumpCode = (classChannel + 4) / 6;

                    // Jump codes 10 to 13 become "A" to "D", the form getCricketJoinCode matches.
                    String jumpCodeStr = Integer.toHexString(jumpCode).toUpperCase();
                    // Must come after the PN code is set, because getCricketJoinCode reads that field.
                    // Example: jump code 1 with PN 1 gives join code "12".
                    strJoinCode = getCricketJoinCode(jumpCodeStr);
                    fireJumpCode(getJumpCodeString(), strJoinCode);

                    String channelDump =
                            "CL Ch: " + classChannel + " " +
                                    "CL PN: " + classChannelPNCode + " " +
                                    "Dta Ch: " + dataChannel + " " +
                                    "Dta PN: " + dataChannelPNCode + " " +
                                    "Jmp Cd: " + jumpCodeStr;

                    logger.config("(ResponseIO.jar) " + channelDump);

                    String displayClassNumber = classChannel + "." + classChannelPNCode;
                    logger.config("(ResponseIO.jar) displayClassNumber: = " + displayClassNumber + "\r");
                    break;

                case 'M':
                    logger.config("(ResponseIO.jar) InputHandlerRf.inputProcessor.MASTER_RECORD");
                    boolean validBind = true;

                    try {
                        // The instructor bind id is characters 2 to 4; a shorter message fails the
                        // lookup instead of throwing.
                        String instructorKey = input.substring(2, 5);
                        radioInfo = radioInfoMap.get(instructorKey);
                    } catch (Exception e) {
                        validBind = false;
                    }
                    // Keys reach the instructor handler only when the instructor clicker option is on
                    // and the bind id belongs to the configured instructor clicker, compared without
                    // case. A virtual receiver has no instructor handler.
                    if (ReceiverManager.useInstructorClicker() && validBind && radioInfo != null && rfInstructorHandler != null &&
                            ReceiverManager.getInstructorClickerId().equalsIgnoreCase(radioInfo.getResponse().getClickerID())) {
                        rfInstructorHandler.processMasterInput(input);
                    }
                    break;

                case 'D':
                    logger.config("(ResponseIO.jar) InputHandlerRf.inputProcessor QUESTION_ANSWER");

                    // Answer string: D<bindId>,<question number>,<answer>
                    String bindId = "";
                    try {
                        // Bind id is everything after the leading 'D' in the first field.
                        bindId = dataArray[0].substring(1);
                    } catch (Exception e) {
                        logger.config("(ResponseIO.jar) inputProcessor, QUESTION_ANSWER: " + e);
                    }
                    // A 'D' message with no comma throws here and leaves inputProcessor.
                    String questionNum = dataArray[1].trim();
                    String answerNum = "";
                    try {
                        answerNum = dataArray[2].trim();
                        Response response = null;
                        radioInfo = radioInfoMap.get(bindId);
                        // Answers from bind ids that never joined are dropped.
                        if (radioInfo != null) {
                            response = radioInfo.getResponse();

                            // Question 0 carries the test key; it is stored on the joined record so
                            // later answers from the same clicker copy it.
                            if (questionNum.equals("0") || questionNum.equals("00")) {
                                // Allow Hub to modify TestKey data
                                response.setTestKey(answerNum);
                            }

                            String clickerID = response.getClickerID();
                            // Each answer gets a new Response built from the joined record, so
                            // listeners never receive the stored one; confidence is always MEDIUM.
                            Response response2 = new Response();
                            response2.setClickerID(clickerID);
                            response2.setContent(answerNum);
                            response2.setTestKey(response.getTestKey());
                            response2.setQuestionNumber(questionNum);
                            response2.setConfidence(LevelType.MEDIUM);
                            response2.setStudentID(response.getStudentID());
                            response2.setClickerType(response.getClickerType());
                            response2.setPortInfo(portInfo);
                            response2.setCPSPadID(response.getCPSPadID());
                            fireResponseReceived(response2);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        logger.config("(ResponseIO.jar) inputProcessor, Answer String Format Error " + e);
                    }
                    break;

                case 'R':
                    try {
                        // Bind record: R<bindId>,<clickerId>,<studentId>[,<cpsId>]. With fewer than
                        // three fields it is logged and nothing joins.
                        String bindIdRecord = dataArray[0].substring(1);
                        String clickerIDRecord = dataArray[1].trim();
                        String studentIDRecord = dataArray[2].trim();
                        String cpsID = "";
                        // The CPS pad id is optional and defaults to an empty string.
                        try {
                            cpsID = dataArray[3].trim();
                        } catch (Exception e) {
                            cpsID = "";
                        }

                        // Need to do this here so clickerType can be set
                        Response response = new Response();
                        response.setClickerID(clickerIDRecord);
                        response.setStudentID(studentIDRecord);
                        response.setCPSPadID(cpsID);
                        RadioInfo newRadioInfo = new RadioInfo(bindIdRecord, response);
                        newRadioInfo.copyPortInfo(portInfo);
                        // The type must be decided before the prefixes are stripped below, because
                        // getClickerType looks for them.
                        response.setClickerType(getClickerType(newRadioInfo));
                        response.setClickerID(stripPrependedId(response.getClickerID()));
                        response.setStudentID(stripPrependedId(response.getStudentID()));
                        // A repeated bind id replaces the earlier record and fires clickerJoined
                        // again.
                        radioInfoMap.put(bindIdRecord, newRadioInfo);
                        fireClickerJoined(newRadioInfo);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        logger.config("(ResponseIO.jar) inputProcessor.Invalid Bind String: " + e);
                    }
                    break;

                case 'K':
                    logger.config("(ResponseIO.jar) InputHandlerRf.inputProcessor.KEEP_ALIVE");
                    rfOutHandler.sendKeepAlive();
                    break;
            }
        } finally {
            /*
             * Reset inInputProcessor flag so we don't
             * end up locking the port, even when the message throws
             */
            inInputProcessor = false;
        }
    }

    private void fireClickerJoined(RadioInfo radioInfo) {
        if (receiverListener != null) {
            receiverListener.clickerJoined(radioInfo);
        }
    }

    private void fireResponseReceived(Response response) {
        if (receiverListener != null) {
            receiverListener.responseReceived(response);
        }
    }

    private void fireJumpCode(String jumpCode, String joinCode) {
        if (receiverListener != null) {
            receiverListener.jumpCode(jumpCode, joinCode);
        }
    }

    /**
     * Determine ClickerType from the ClickerID
     *
     * @param radioInfo
     * @return ClickerType
     */
    private ClickerType getClickerType(RadioInfo radioInfo) {
        // Ids with no recognised prefix count as PRS RF. Besides returning the type, this rewrites
        // the student id on the response.
        ClickerType clickerType = ClickerType.PRS_RF;
        Response response = radioInfo.getResponse();
        String clickerIDRecord = response.getClickerID();
        String studentIDRecord = response.getStudentID();

        // Check if Maestro clicker connected
        if (studentIDRecord.startsWith("R2:MASTER")) {
            clickerType = ClickerType.MAESTRO;
            response.setStudentID(ClickerType.MAESTRO.toString());
        }

        // Check if Cricket or VPRS clicker connected
        else if (clickerIDRecord.startsWith("R2:")) {
            //Check if ClickerID String is the same as the StudentID String
            if (clickerIDRecord.equalsIgnoreCase(studentIDRecord)) {
                // The same id in both fields means a single Cricket; its student id loses the
                // prefix.
                clickerType = ClickerType.CRICKET;
                response.setStudentID(stripPrependedId(studentIDRecord));
            } else {
                // Different ids mean a class pack. Example: student id "R2:00A317" is cut to "17".
                clickerType = ClickerType.CRICKET_CLASSPACK;
                // Set StudentID to lower order 2 digits of Bind ID (which is being used as the StudentID)
                response.setStudentID(studentIDRecord.substring(studentIDRecord.length() - 2, studentIDRecord.length()));
            }
        } else if (clickerIDRecord.startsWith("V1:")) {
            clickerType = ClickerType.VPRS_DESKTOP;
        } else if (clickerIDRecord.startsWith("V2:")) {
            clickerType = ClickerType.VPRS_PDA;
        }

        return clickerType;
    }

    /**
     * Strip off ClickerType identifer from Student ID and Clicker ID
     *
     * @param inStr
     * @return String
     */
    private String stripPrependedId(String inStr) {
        // Removes the first occurrence of each prefix wherever it appears, not only at the start.
        // Example: "R2:1234" becomes "1234". replaceFirst takes a regex, but none of these
        // prefixes holds a special character.
        return inStr.replaceFirst("R1:", "").
                replaceFirst("R2:", "").
                replaceFirst("RW:", "").
                replaceFirst("V1:", "").
                replaceFirst("V2:", "");
    }

    /**
     * Return current state of inInputProcessor flag
     *
     * @return boolean
     */
    public boolean areWeProcessingPacket() {
        return inInputProcessor;
    }

    /**
     * Returns error message string if any occur in the RF driver
     *
     * @return String
     */
    public String getErrorMessage() {
        return errMessage;
    }

    /**
     * Returns the class channel
     *
     * @return String
     */
    public String getClassChannelString() {
        return Integer.toString(classChannel);
    }

    /**
     * Returns the class channel as an int
     *
     * @return int
     */
    public int getClassChannelInt() {
        return classChannel;
    }

    /**
     * Get data channel
     *
     * @return String
     */
    public String getDataChannelString() {
        return Integer.toString(dataChannel);
    }

    /**
     * Returns the data channel as an int
     *
     * @return int
     */
    public int getDataChannelInt() {
        return dataChannel;
    }

    /**
     * Returns the class channel PN code
     *
     * @return String
     */
    public String getClassChannelPNCodeString() {

        return Integer.toString(classChannelPNCode);
    }

    /**
     * Returnst he class channel PN code as an int
     *
     * @return int
     */
    public int getClassChannelPNCodeInt() {
        return classChannelPNCode;
    }

    /**
     * Returns the data channel PN code
     *
     * @return String
     */
    public String getDataChannelPNCodeString() {
        return Integer.toString(dataChannelPNCode);
    }

    /**
     * Returns the data channel PN code as an int
     *
     * @return int
     */
    public int getDataChannelPNCodeInt() {
        return dataChannelPNCode;
    }

    /**
     * Returns the Cricket Join Code
     *
     * @return String
     */
    public String getCricketJoinCode(String jumpCode) {
        // Reads the PN code field, so the result depends on the last 'C' message. PN "0" gives the
        // odd second digit and any other value, including -1, the even one. Jump codes 1-3, 4-6,
        // 7-9, A-C and D give first digits 1 to 5. Any other jump code, including "0", gives an
        // empty string.
        String classChannelPNCode = getClassChannelPNCodeString();
        String joinCode = "";

        if (jumpCode.equals("1")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "11";
            else
                joinCode = "12";
        }

        if (jumpCode.equals("2")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "13";
            else
                joinCode = "14";
        }

        if (jumpCode.equals("3")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "15";
            else
                joinCode = "16";
        }

        if (jumpCode.equals("4")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "21";
            else
                joinCode = "22";
        }

        if (jumpCode.equals("5")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "23";
            else
                joinCode = "24";
        }

        if (jumpCode.equals("6")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "25";
            else
                joinCode = "26";
        }

        if (jumpCode.equals("7")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "31";
            else
                joinCode = "32";
        }

        if (jumpCode.equals("8")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "33";
            else
                joinCode = "34";
        }

        if (jumpCode.equals("9")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "35";
            else
                joinCode = "36";
        }

        if (jumpCode.equals("A")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "41";
            else
                joinCode = "42";
        }

        if (jumpCode.equals("B")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "43";
            else
                joinCode = "44";
        }

        if (jumpCode.equals("C")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "45";
            else
                joinCode = "46";
        }

        if (jumpCode.equals("D")) {
            if (classChannelPNCode.equals("0"))
                joinCode = "51";
            else
                joinCode = "52";
        }
        return joinCode;
    }// End of getCricketJoinCode method

    /**
     * Returns the Cricket Join Code
     *
     * @return String
     */
    public String getCricketJoinCodeString() {

        String sjoinCode;

        // -2 gives "temp" and -1 gives "0"; otherwise the code stored by the last 'C' message.
        if (jumpCode == -2) {
            sjoinCode = "temp";
        } else {
            if (jumpCode == -1) {
                sjoinCode = "0";
            } else {
                sjoinCode = strJoinCode;
            }
        }
        return sjoinCode;
    }// End of getCricketJoinCodeString method


    /**
     * Get jump code as a String
     *
     * @return jump code String
     */
    public String getJumpCodeString() {
        String sjumpCode;

        if (jumpCode == -2) {
            sjumpCode = "temp";
        } else {
            if (jumpCode == -1) {
                sjumpCode = "0";
            } else {
                sjumpCode = Integer.toHexString(jumpCode).toUpperCase();
            }
        }
        return sjumpCode;
    }// End of getJumpCode method

    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public int getInstanceVectorIndex() {
        // Instance numbers start at 1 and the index at 0, so an unset number (0) gives -1.
        return instanceNumber - 1;
    }

    /**
     * The next 'C' message reads and reduces this value in place.
     */
    public void setClassChannel(int classChannel) {
        this.classChannel = classChannel;
    }

}// End of RfInputHandler class
