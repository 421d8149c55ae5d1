/*
 * Probes a serial port to find which kind of receiver hub is attached. scanPort opens the port,
 * sends a query, waits five seconds and parses the comma-separated reply into a PortInfo. Its type
 * starts as UNKNOWN_HUB and becomes RF or HSIR only when the second reply field names one, and the
 * port is closed afterwards. Virtual ports skip the hardware and get a disabled PortInfo built
 * from the name alone.
 */
package com.zalrivo.responseIO.receiver;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.type.ReceiverType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class IdentifyReceiver {
    private static final int PAUSE_TIME = 500;
    private static final String RF = "RF";
    private static final String HIGH_SPEED_IR = "HS PRS IR";
    private static final Logger logger = Logger.getLogger(IdentifyReceiver.class.getName());

    public IdentifyReceiver() {
    }

    /**
     * Blocks for at least the five-second reply wait, plus 100 ms more on Mac and Linux.
     */
    public PortInfo scanPort(String com_port_name) {
    	System.out.println("scanPort1");
        int portNumber = getPortNumber(com_port_name);
        System.out.println("portNumber = "+portNumber);
        PortInfo portInfo = testReceiver(com_port_name, new PortInfo(com_port_name));
        
        portInfo.setPortNumber(portNumber);
        return portInfo;
    }

    /**
     * The type is set to UNKNOWN_HUB up front, so any failure before identify finishes leaves that
     * type. An IOException while opening or querying is logged, and the port is still closed.
     */
    private PortInfo testReceiver(String com_port_name, PortInfo portInfo) {
    	System.out.println("testReceiver1");
        portInfo.setReceiverType(ReceiverType.UNKNOWN_HUB);

        SerialPortLocal ser_port = null;
        SerialConfig config = new SerialConfig();
        config.setPortName(com_port_name);
        config.setBitRate(8);

        config.setParity(0);
        config.setDataBits(3);
        config.setStopBits(0);
        config.setHandshake(0);
        config.setRxLen(16384);
        System.out.println("testReceiver2");
        try {
            System.out.println("testReceiver3");
            ser_port = new SerialPortLocal();
            ser_port.setConfig(config);
            ser_port.open();
            // Flushing before the query keeps stale bytes from being read as part of the reply.
            ser_port.rxFlush();
            portInfo = identify(ser_port, portInfo);
            System.out.println("testReceiver4");
        } catch (IOException e) {
            logger.config("(ResponseIO.jar) Exception in testReceiver " + e.getMessage());
        }
        try {
            ser_port.close();
            System.out.println("testReceiver(): Closed port.");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return portInfo;
    }

    private PortInfo identify(SerialPortLocal ser_port, PortInfo portInfo) {
        try {
            ser_port.setTimeoutTx(5000);
            ser_port.putString("\rW\r");
            ser_port.txDrain();

            // on Mac and Linux the command is written twice
            if (OSdetection.isMacOS() || OSdetection.isLinuxOS()) {
                Utilities.mySleep(100);
                ser_port.putString("\rW\r");
                ser_port.txDrain();
            }
            logger.config("(ResponseIO.jar) TO Hub: W\r");
            // No terminator is awaited; whatever has arrived after five seconds is taken as the
            // whole reply.
            Utilities.mySleep(5000);
            int iLen = ser_port.rxReadyCount();
            logger.config("(ResponseIO.jar) Bytes received from serial: " + iLen);
            if (iLen > 0) {
                // One byte fewer than reported is copied, so the last received byte is left out of
                // the parsed text. With one byte ready the buffer is empty and nothing is
                // detected.
                final byte[] buf = new byte[iLen - 1];
                logger.config("(ResponseIO.jar) response.length (" + buf.length + ").");
                ser_port.getData(buf);

                try {
                    String response = new String(buf, "UTF-8");
                    String[] receiverInfo = response.split(",");

                    logger.config("(ResponseIO.jar) FROM Hub: " + response + "\r");

                    if (receiverInfo != null && receiverInfo.length > 1) {

                        // "RF" is tested first, so a name containing both markers counts as RF. RF
                        // replies need six fields and HSIR replies five. With fewer fields, the
                        // setters before the missing index have already run when the exception is
                        // caught.
                        if (receiverInfo[1].indexOf(RF) > -1) {
                            portInfo.setReceiverType(ReceiverType.RF);
                            portInfo.setReceiverRadioId(receiverInfo[0]);
                            portInfo.setReceiverName(receiverInfo[1]);
                            portInfo.setFirmwarePartNumber(receiverInfo[2]);
                            portInfo.setFirmwareRev(receiverInfo[3]);
                            portInfo.setReleaseDate(receiverInfo[4]);
                            portInfo.setFirmwareCode(receiverInfo[5]);
                            logger.config("(ResponseIO.jar) RF Receiver Detected: " + response);
                        } else if (receiverInfo[1].indexOf(HIGH_SPEED_IR) > -1) {
                            portInfo.setReceiverType(ReceiverType.HSIR);
                            portInfo.setReceiverRadioId(receiverInfo[0]);
                            portInfo.setReceiverName(receiverInfo[1]);
                            portInfo.setFirmwarePartNumber(receiverInfo[2]);
                            portInfo.setFirmwareRev(receiverInfo[3]);
                            portInfo.setReleaseDate(receiverInfo[4]);
                            logger.config("(ResponseIO.jar) HSIR Receiver Detected: " + response);
                        } else {
                            logger.config("(ResponseIO.jar) Received unknown string: " + response);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // receiver info has fewer fields than expected
                } catch (UnsupportedEncodingException e) {
                    logger.config("(ResponseIO.jar) IdentifyUSBPort: CharSet Not Supported" + e);
                }
            }
        } catch (IOException e) {
            // An I/O failure during the exchange resets every identification field to empty.
            portInfo.setReceiverType(ReceiverType.UNKNOWN_HUB);
            portInfo.setReceiverRadioId("");
            portInfo.setReceiverName("");
            portInfo.setFirmwarePartNumber("");
            portInfo.setFirmwareRev("");
            portInfo.setReleaseDate("");
            portInfo.setFirmwareCode("");
        }
        return portInfo;
    }

    public PortInfo scanVirtualPort(String portName) {
        return createVirtualPortInfo(portName);
    }

    private PortInfo createVirtualPortInfo(String virtualPortNumber) {
        // The PortInfo is created under the type's name, then given the caller's name as both port
        // name and radio ID.
        PortInfo portInfo = new PortInfo(ReceiverType.VIRTUAL.toString());
        portInfo.setPortEnabled(false);
        portInfo.setReceiverType(ReceiverType.VIRTUAL);
        portInfo.setPortName(virtualPortNumber);
        portInfo.setReceiverName(ReceiverType.VIRTUAL.toString() + " " + "Receiver");
        portInfo.setReceiverRadioId(virtualPortNumber);
        return portInfo;
    }

    private int getPortNumber(String portName) {
        int number = -1;
        // "COM3" gives 3 and "COM12" gives 12, while names such as "/dev/ttyUSB0" fail to parse
        // and give -1. Every "COM" in the name is removed, not just a prefix.
        String num = portName.replaceAll("COM", "");
        try {
            number = Integer.parseInt(num);
        } catch (Exception e) {
            number = -1;
        }
        return number;
    }
}
