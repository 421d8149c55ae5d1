/*
 * Turns the raw byte stream from an IR receiver into clicker events. Each inputProcessor call
 * reads one seven-byte frame and decodes it. If the ID comes out as 0, it shifts in single bytes
 * to regain frame alignment. Frames from the master ID or the configured instructor clicker go to
 * the IrInstructorHandler as key presses. All others become a Response, announced to the receiver
 * listener first as a joining clicker, then as an answer.
 */
package com.zalrivo.responseIO.receiver;

import Serialio.SerInputStream;
import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.RadioInfo;
import com.zalrivo.responseIO.domain.Response;
import com.zalrivo.responseIO.type.ClickerType;
import com.zalrivo.responseIO.type.LevelType;

import java.io.IOException;
import java.io.InputStream;

class IrInputHandler {
    private static final String masterSID = "999999";

    protected PortInfo portInfo;
    protected InputStream is;

    private IrDecoder decoder = new IrDecoder();

    private ReceiverListener receiverListener;
    private IrInstructorHandler instructorHandler;

    /**
     * If the input stream cannot be created, the error is printed and both the instructor handler
     * and port info stay null, hence the null check in addInstructorListener.
     */
    public IrInputHandler(SerialPortLocal ser_port, PortInfo thePortInfo) {
        try {
            is = new SerInputStream(ser_port);
            instructorHandler = new IrInstructorHandler();
            portInfo = thePortInfo;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addReceiverListener(ReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    public void addInstructorListener(IrInstructorListener irInstructorListener) {
        if (instructorHandler != null) {
            instructorHandler.addInstructorListener(irInstructorListener);
        }
    }

    /**
     * Handles one frame per call. Any exception, including a call with no receiver listener set,
     * is printed and ends the call.
     */
    public void inputProcessor(SerialPortLocal ser_port) {
        byte[] receivedBytes = new byte[7];
        byte[] singleBuf = new byte[1];

        try {
            String c1, c2, c3, c4, c5, c6, c7;
            // A read shorter than seven bytes drops what was read rather than waiting for the
            // rest.
            int bytesReceived = is.read(receivedBytes);
            if (bytesReceived == -1) {
                return;
            }
            if (bytesReceived != receivedBytes.length) {
                System.out.println("ERROR: InputHandler.inputProcessor: " + ser_port);
                return;
            } else {
                // Bytes go to the decoder as signed decimal text, e.g. 0xF0 becomes "-16", which
                // the decoder maps back to 240.
                c1 = "" + receivedBytes[0];
                c2 = "" + receivedBytes[1];
                c3 = "" + receivedBytes[2];
                c4 = "" + receivedBytes[3];
                c5 = "" + receivedBytes[4];
                c6 = "" + receivedBytes[5];
                c7 = "" + receivedBytes[6];

                // Only a decoded ID of 0 starts resynchronization; a frame with any other ID is
                // used as decoded.
                decoder.decode(c1, c2, c3, c4, c5, c6, c7);
                String iIDString = "" + decoder.iID;
                // resynchronize by shifting in one byte at a time until the message checks out
                if (iIDString.equals("0")) {
                    byte loop = 0;
                    boolean done = false;
                    // At most eight single-byte shifts are tried, each rechecking the check value
                    // over the latest seven bytes.
                    while (!done && loop < 8) {
                        is.read(singleBuf);

                        c1 = c2;
                        c2 = c3;
                        c3 = c4;
                        c4 = c5;
                        c5 = c6;
                        c6 = c7;
                        c7 = "" + singleBuf[0];

                        done = decoder.decode(c1, c2, c3, c4, c5, c6, c7);
                        iIDString = "" + decoder.iID;
                        loop++;
                    }

                    // The loop ends above 6 only when the seventh or eighth shift was needed or
                    // all eight failed, and then the port buffer and the stream's available bytes
                    // are discarded. Success on the third shift leaves loop at 3 and flushes
                    // nothing.
                    if (loop > 6) {
                        ser_port.rxFlush();
                        clearInput();
                    }
                    // No shift checked out: the frame is dropped.
                    if (!done) {
                        return;
                    }
                }

                long ans = decoder.ans;
                int iConf = decoder.iConf;

                // The master ID "999999" counts as the instructor only while instructor clickers
                // are in use. The configured ID is compared as text, ignoring case.
                if (ReceiverManager.useInstructorClicker() && (iIDString.equals(masterSID) || ReceiverManager.getInstructorClickerId().equalsIgnoreCase(iIDString))) {
                    // The answer goes in as the handler's key and the confidence code as its
                    // confidence.
                    instructorHandler.process(ans, iConf);
                } else {
                    Response response = new Response();
                    response.setClickerID(iIDString);
                    response.setClickerType(ClickerType.IR);
                    response.setConfidence(getConfLevel(iConf));
                    response.setContent(ans + "");
                    // Test key and question are fixed at "1" and the student ID is empty for every
                    // IR response.
                    response.setTestKey("1");
                    response.setQuestionNumber("1");
                    response.setStudentID("");
                    response.setPortInfo(portInfo);

                    // The join event carries radio ID "-1" with the same response and is fired
                    // before the response event.
                    RadioInfo radioInfo = new RadioInfo("-1", response);

                    fireClickerJoined(radioInfo);
                    fireResponseReceived(response);
                }
            }
        } catch (Exception e) {
            System.out.println("IH.getDataFromInputStream exception: " + e);
            e.printStackTrace();
        }
    }

    private void fireClickerJoined(RadioInfo radioInfo) {
        receiverListener.clickerJoined(radioInfo);
    }

    private void fireResponseReceived(Response response) {
        receiverListener.responseReceived(response);
    }

    /**
     * The decoder's code is two confidence bits left in place, so it is 0, 16, 32 or 48: 16 gives
     * LOW, 32 gives HIGH, and 0 or 48 give MEDIUM.
     */
    private static LevelType getConfLevel(int confCode) {
        LevelType confidence;

        confidence = LevelType.MEDIUM;
        if (confCode == 16) {
            confidence = LevelType.LOW;
        } else if (confCode == 32) {
            confidence = LevelType.HIGH;
        }
        return confidence;
    }

    private void clearInput() {
        try {
            // Skips only what the stream reports as available; bytes arriving later are read
            // normally.
            is.skip(is.available());
        } catch (IOException e) {
            System.out.println("IH clearInput: " + e);
        }
    }
}
