/*
 * Runs one IR receiver port. openPort builds the serial port from the PortInfo name, wires an
 * IrInputHandler to the stored listeners and starts an IrSerialReadyTask that feeds it. closePort
 * stops that task and closes the port. pingPort judges liveness by how recently the task last
 * received a packet.
 */
package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;

import java.io.IOException;
import java.util.Date;

public class IrReceiverManager extends ReceiverManager {
    private SerialPortLocal ser_port;
    private PortInfo portInfo;

    private IrSerialReadyTask irSerialReadyTask;
    private ReceiverListener receiverListener;
    private IrInstructorListener instructorListener;

    public IrReceiverManager(PortInfo portInfo) {
        this.portInfo = portInfo;
    }

    @Override
    public boolean openPort() {
        // isPortOpen checks that the port object is open, so a failed open or a close lets the
        // port be opened again.
        boolean portOpen = isPortOpen();
        // A port that is already open is left as it is and reported open.
        if (!portOpen) {
            try {
                ser_port = new SerialPortLocal();
                ser_port.setConfig(getSerialConfig(portInfo.getPortName()));
                ser_port.open();
                ser_port.rxFlush();
                IrInputHandler irInputHandler = new IrInputHandler(ser_port, portInfo);
                // Listeners are handed over only here, so add them before openPort; ones set later
                // reach only the next open.
                irInputHandler.addInstructorListener(instructorListener);
                irInputHandler.addReceiverListener(receiverListener);

                irSerialReadyTask = new IrSerialReadyTask(ser_port, irInputHandler);
                irSerialReadyTask.start();
                portOpen = true;
            } catch (IOException e) {
                e.printStackTrace();
                portOpen = false;
            }
        }
        return portOpen;
    }

    @Override
    public boolean closePort() {
        boolean success;

        try {
            // If no task was ever started, nothing is closed and the result is still true.
            if (irSerialReadyTask != null) {
                irSerialReadyTask.abort(2000);
                ser_port.close();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public boolean isPortOpen() {
        return (ser_port != null && ser_port.isOpen());
    }

    private ResponseIOPacket getLastReceivedPacket() {
        ResponseIOPacket packet = null;
        if (irSerialReadyTask != null) {
            packet = irSerialReadyTask.getLastReceivedPacket();
        }
        return packet;
    }

    public boolean pingPort() {
        boolean status = false;

        ResponseIOPacket packet = null;
        if (portInfo != null) {
            // The scan's result is discarded. It opens its own connection under the same port name
            // and takes over five seconds, and the freshness check below uses the time taken after
            // it returns.
            new IdentifyReceiver().scanPort(portInfo.getPortName());
            Date now = new Date();
            long now_ms = now.getTime();
            packet = getLastReceivedPacket();
            if (packet != null) {
                // A packet stamped 700 ms before now gives true; 1000 ms or more, or no packet
                // yet, gives false.
                long diff = now_ms - packet.getTimeReceived().getTime();
                if (diff < 1000) {
                    status = true;
                }
            }
        }
        return status;
    }

    @Override
    public void resetPortAndRetryWrite(String firmwareHexCodes) {
    }

    public void addReceiverListener(ReceiverListener receiverListener) {
        this.receiverListener = receiverListener;
    }

    public void addInstructorListener(IrInstructorListener instructorListener) {
        this.instructorListener = instructorListener;
    }
}
