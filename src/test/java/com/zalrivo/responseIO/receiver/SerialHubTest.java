/*
 * Tests the serial receiver code against stubs/hub.py, which plays a hub on a named link. Hub
 * queues each command the library writes and sends text or hex bytes back. The tests cover
 * identifying RF and high-speed IR hubs, and the RF command strings that RfReceiverManager builds.
 * They cover RF and IR events seen through Events proxies, routing of instructor-clicker input,
 * writing after the link was replaced, and IR frame checks. They also cover clicker types and join
 * codes in RfInputHandler, and ReadAheadQueue's clear waking a blocked producer.
 */
package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.Response;
import com.zalrivo.responseIO.type.ConfigureClickerType;
import com.zalrivo.responseIO.type.LevelType;
import com.zalrivo.responseIO.type.ReceiverType;

import java.io.InvalidObjectException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * The RF and high-speed IR receivers over a serial line, with the hub played by stubs/hub.py.
 */
class SerialHubTest
{
    /**
     * JUnit creates a new test instance for each test by default, so each test starts with an
     * empty call queue.
     */
    final Events events = new Events();

    @Test
    void identifyReceivers() throws Exception
    {
        // Each stub answers the identify probe with its reply string, and the silent hub answers
        // nothing.
        try (Hub rf = new Hub("12AB34,RF Hub,P100,1.02,2020-01-01,FW1");
             Hub ir = new Hub("99,HS PRS IR,P7,2.0,2019-05-05");
             Hub silent = new Hub(""))
        {
            // The ports property lists both links, so getPortList returns them in the order given.
            System.setProperty(SerialPortLocal.PORTS_PROPERTY, rf.link + "," + ir.link);
            assertArrayEquals(new String[] {rf.link, ir.link}, Utilities.getPortList());

            IdentifyReceiver identifyReceiver = new IdentifyReceiver();
            PortInfo portInfo = identifyReceiver.scanPort(rf.link);
            assertEquals(ReceiverType.RF, portInfo.getReceiverType());
            // The reply's comma-separated fields come back as radio id, name, part number,
            // firmware revision, release date and firmware code.
            assertEquals("12AB34 RF Hub P100 1.02 2020-01-01 FW1", portInfo.getReceiverRadioId() + " "
                    + portInfo.getReceiverName() + " " + portInfo.getFirmwarePartNumber() + " "
                    + portInfo.getFirmwareRev() + " " + portInfo.getReleaseDate() + " " + portInfo.getFirmwareCode());
            // The library writes W to the port as it scans.
            assertEquals("W", rf.next());

            portInfo = identifyReceiver.scanPort(ir.link);
            assertTrue(portInfo.isHighSpeedIRReceiver());
            assertEquals("99 HS PRS IR 2019-05-05", portInfo.getReceiverRadioId() + " "
                    + portInfo.getReceiverName() + " " + portInfo.getReleaseDate());

            // With no answer the type stays UNKNOWN_HUB, but W was still written.
            assertEquals(ReceiverType.UNKNOWN_HUB, identifyReceiver.scanPort(silent.link).getReceiverType());
            assertEquals("W", silent.next());

            // each listed port is tried under its own name
            DeviceValidatorImpl validator = new DeviceValidatorImpl();
            validator.setValidDeviceList(new SerialPortLocal());
            assertTrue(validator.isValid(rf.link) && validator.isValid(ir.link));

            // A COMn name gives port number n even with no hub behind it, and the type stays
            // UNKNOWN_HUB.
            portInfo = identifyReceiver.scanPort("COM7");
            assertEquals(7, portInfo.getPortNumber());
            assertEquals(ReceiverType.UNKNOWN_HUB, portInfo.getReceiverType());
        }
    }

    @Test
    void rfCommands() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            RfReceiverManager manager = new RfReceiverManager(new PortInfo(hub.link));
            // Commands sent before openPort throw InvalidObjectException.
            assertThrows(InvalidObjectException.class, () -> manager.startQuestion("1", 1, 5));
            assertTrue(manager.openPort());

            manager.startClass(true, true, "HelloWorld");
            // startClass(true, true, name) sends a blank id and the flag '#'.
            assertEquals("C ,#   ,HelloWorld", hub.next());
            manager.startClass("1a2b", ConfigureClickerType.CLOSEDMASTER, "Room 5");
            // The id 1a2b is upper-cased, and CLOSEDMASTER gives the flag '-'.
            assertEquals("C1A2B,-   ,Room 5", hub.next());
            manager.startQuestion("abcde", 1, 5);
            // The question id is upper-cased after Q; the other two arguments do not show up in
            // the line.
            assertEquals("QABCDE", hub.next());
            manager.pauseQuestion();
            assertEquals("P1", hub.next());
            manager.resumeQuestion();
            assertEquals("P0", hub.next());
            manager.endQuestion();
            assertEquals("q", hub.next());
            manager.startSelfPacedTest();
            // Starting a self-paced test writes Q and then T, as two separate commands.
            assertEquals("Q", hub.next());
            assertEquals("T", hub.next());
            manager.endSelfPacedTest();
            assertEquals("t", hub.next());
            manager.endClass();
            assertEquals("c", hub.next());

            // The four rejected cases are: a name of eleven characters, a name containing '!', an
            // id with the non-hex letter G, and a five-character id.
            assertThrows(InvalidObjectException.class, () -> manager.startClass(false, false, "Eleven char"));
            assertThrows(InvalidObjectException.class, () -> manager.startClass(false, false, "Room!"));
            assertThrows(InvalidObjectException.class, () -> manager.startClass("12G4", ConfigureClickerType.CLOSED, "Room"));
            assertThrows(InvalidObjectException.class, () -> manager.startClass("12345", ConfigureClickerType.CLOSED, "Room"));

            manager.closePort();
            assertFalse(manager.isPortOpen());
            Thread.sleep(200);
            // Any thread whose name ends with the link would fail this check, so a reader left
            // running on the closed port is caught.
            assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith(hub.link)));
        }
    }

    @Test
    void startClassFlagsForEachClickerType() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            RfReceiverManager manager = new RfReceiverManager(new PortInfo(hub.link));
            manager.openPort();
            // The expected lines follow the order of ConfigureClickerType.values(). The first
            // three types send id 0000 instead of ABCD. The fifth type, given a blank name, sends
            // CLoaner.
            String[] expected = {"C0000,+   ,Normal", "C0000,(   ,Loaner", "C0000,*   ,Instruct",
                    "CABCD,)   ,Class 7", "CABCD,,   ,CLoaner", "CABCD,-   ,Class 7"};
            ConfigureClickerType[] types = ConfigureClickerType.values();
            for (int i = 0; i < types.length; i++)
            {
                // open types always broadcast their own name; closed types only for a blank name
                manager.startClass("abcd", types[i], i == 4 ? " " : "Class 7");
                assertEquals(expected[i], hub.next());
            }
            manager.startClass(false, true, "Pace");
            // startClass(false, true, name) sends a blank id and a double-quote flag.
            assertEquals("C ,\"   ,Pace", hub.next());
            manager.closePort();
        }
    }

    @Test
    void rfEvents() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            RfReceiverManager manager = new RfReceiverManager(new PortInfo(hub.link));
            manager.addReceiverListener(events.listener(ReceiverListener.class));
            manager.openPort();

            hub.send("Cu%!");
            // The listener is given jump code 1 and join code 12 for the class record Cu%!.
            assertEquals("jumpCode [1, 12]", events.await("jumpCode").toString());
            hub.send("R001,R2:00A317,R2:00A317");
            // Bind id 001 joins clicker 00A317, and the R2: prefix in both id fields gives
            // CRICKET.
            assertEquals("clickerJoined [ bindId: 001 ClickerId: 00A317 StudentID: 00A317 Response: null ClickerType: CRICKET]",
                    events.await("clickerJoined").toString());
            // Answer B to question 3 comes from bind id 001, so it is reported for clicker 00A317.
            hub.send("D001,3,B");
            Response response = (Response) events.await("responseReceived").args()[0];
            assertEquals("ClickerId: 00A317 StudentID: 00A317 Response: B ClickerType: CRICKET", response.toString());
            assertEquals(3, response.getQuestionNumber());
            // Bind id 999 never joined, so its answer is not reported.
            hub.send("D999,3,C");
            events.expectNone("responseReceived", 500);
            hub.send("K");
            // The library answers a K from the hub by writing K back.
            assertEquals("K", hub.next());
            // a packet still without its carriage return does not keep the reader running
            hub.send("hex:443030");
            Thread.sleep(200);
            manager.closePort();
            Thread.sleep(200);
            assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith(hub.link)));
        }
    }

    @Test
    void rfInstructorClicker() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            RfReceiverManager manager = new RfReceiverManager(new PortInfo(hub.link));
            manager.addReceiverListener(events.listener(ReceiverListener.class));
            manager.addInstructorListener(events.listener(RfInstructorListener.class));
            // These settings are static, so they hold for every manager and for any later test in
            // the same run.
            RfReceiverManager.enableInstructorClicker(true);
            RfReceiverManager.setInstructorClickerId("F6BD58");
            manager.openPort();

            // The instructor id is matched regardless of case, so f6bd58 joins as instructor
            // F6BD58 under bind id 001.
            hub.send("R001,f6bd58,f6bd58");
            hub.send("R002,ABCDEF,ABCDEF");
            hub.send("M*001");
            events.await("keyApressed");
            hub.send("M6001");
            events.await("keyUPpressed");
            // A master message from bind id 002, which is not the instructor, yields no key.
            hub.send("M*002");
            events.expectNone("key", 500);
            manager.closePort();
        }
    }

    @Test
    void rfWriteRecovery() throws Exception
    {
        Hub first = new Hub("");
        RfReceiverManager manager = new RfReceiverManager(new PortInfo(first.link));
        manager.openPort();
        // The first hub goes away after the port is opened. A second hub on the same link still
        // receives the next command.
        first.close();
        try (Hub second = new Hub(first.link, ""))
        {
            manager.endQuestion();
            assertEquals("q", second.next());
            manager.closePort();
        }
    }

    @Test
    void irResponses() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            IrReceiverManager manager = new IrReceiverManager(new PortInfo(hub.link));
            manager.addReceiverListener(events.listener(ReceiverListener.class));
            // Turned off so that the IR frames below count as responses rather than keypad keys.
            RfReceiverManager.enableInstructorClicker(false);
            assertTrue(manager.openPort());

            hub.send("hex:" + frame(123456, 3, 32));
            assertEquals("clickerJoined [ bindId: -1 ClickerId: 123456 StudentID:  Response: 3 ClickerType: IR]",
                    events.await("clickerJoined").toString());
            Response response = (Response) events.await("responseReceived").args()[0];
            // Confidence 32 reads as HIGH, and 16 below reads as LOW. The first frame from a
            // clicker is also reported as a join with bind id -1.
            assertEquals("123456 3 HIGH", response.getClickerID() + " " + response.getContent() + " " + response.getConfidence());
            assertTrue(manager.pingPort());

            // stray bytes first: the first seven bytes decode to id 0 and the frame is found by shifting
            hub.send("hex:000000" + frame(200, 7, 16));
            response = (Response) events.await("responseReceived").args()[0];
            assertEquals("200 7 LOW", response.getClickerID() + " " + response.getContent() + " " + response.getConfidence());

            // no shift checks out: the frame is dropped
            hub.send("hex:00000000ffffff" + "ff".repeat(8));
            events.expectNone("responseReceived", 500);

            // After more than a second with no input, pingPort returns false. The port can still
            // be closed and opened again, and frames arrive after the reopen.
            Thread.sleep(1100);
            assertFalse(manager.pingPort());
            assertTrue(manager.closePort());
            assertTrue(manager.openPort());
            hub.send("hex:" + frame(300, 1, 32));
            assertEquals("300", ((Response) events.await("responseReceived").args()[0]).getClickerID());
            manager.closePort();
        }
    }

    @Test
    void irInstructorKeypad() throws Exception
    {
        try (Hub hub = new Hub(""))
        {
            IrReceiverManager manager = new IrReceiverManager(new PortInfo(hub.link));
            manager.addReceiverListener(events.listener(ReceiverListener.class));
            manager.addInstructorListener(events.listener(IrInstructorListener.class));
            IrReceiverManager.enableInstructorClicker(true);
            IrReceiverManager.setInstructorClickerId("107");
            manager.openPort();

            hub.send("hex:" + frame(999999, 2, 32));
            // Clicker 999999 reaches the keypad listener even though the instructor id is 107.
            // Confidence 32 selects the H keys.
            events.await("keyH2pressed");
            // at most one key a second
            hub.send("hex:" + frame(107, 5, 16));
            events.expectNone("key", 500);
            Thread.sleep(1100);
            hub.send("hex:" + frame(107, 5, 16));
            // Once a second has passed, id 107 with confidence 16 gives keyL5. Id 108 below is an
            // ordinary response.
            events.await("keyL5pressed");
            hub.send("hex:" + frame(108, 5, 16));
            events.await("responseReceived");
            manager.closePort();
        }
    }

    @Test
    void irDecoderChecksFrames()
    {
        IrDecoder decoder = new IrDecoder();
        byte[] frame = HexFormat.of().parseHex(frame(654321, 9, 48));
        // A frame built for id 654321, answer 9 and confidence 48 decodes back to those values.
        assertTrue(decode(decoder, frame));
        assertEquals("654321 9 48", decoder.iID + " " + decoder.ans + " " + decoder.iConf);
        frame[6] ^= 0x10;
        // Flipping bit 0x10 of the last byte breaks the check, so decode returns false.
        assertFalse(decode(decoder, frame));
    }

    @Test
    void clickerTypesAndJoinCodes()
    {
        // The handler is driven directly: records go to inputProcessor as a hub would send them,
        // with no port at all.
        RfInputHandler handler = new RfInputHandler(new PortInfo("COM1"));
        handler.addReceiverListener(events.listener(ReceiverListener.class));
        String[] records = {"R010,R2:00A3,R2:00B317", "R011,V1:77,V1:77", "R012,V2:78,V2:78", "R013,R2:99,R2:MASTER", "R014,42,S42"};
        // Per record the fields are: bind id, clicker id field, student id field. A third field
        // longer than the clicker id gives CRICKET_CLASSPACK with student id 17. V1: and V2: give
        // the desktop and PDA virtual clickers, R2:MASTER gives MAESTRO, and plain ids give
        // PRS_RF.
        String[] expected = {"00A3 17 CRICKET_CLASSPACK", "77 77 VPRS_DESKTOP", "78 78 VPRS_PDA", "99 MAESTRO MAESTRO", "42 S42 PRS_RF"};
        for (int i = 0; i < records.length; i++)
        {
            handler.inputProcessor(records[i], null);
            // processName finds the joined clicker by the three-character bind id taken from the
            // record.
            Response response = handler.processName(records[i].substring(1, 4)).getResponse();
            assertEquals(expected[i], response.getClickerID() + " " + response.getStudentID() + " " + response.getClickerType());
        }

        // class channel 0x28 is channel 8 with PN code 0: jump code 2, join code 13
        handler.setClassChannel(0x28);
        handler.inputProcessor("C(%!", null);
        assertEquals("2 13 8 0 5 1", handler.getJumpCodeString() + " " + handler.getCricketJoinCodeString() + " "
                + handler.getClassChannelInt() + " " + handler.getClassChannelPNCodeInt() + " "
                + handler.getDataChannelInt() + " " + handler.getDataChannelPNCodeInt());
        handler.setClassChannel(0x66);
        handler.inputProcessor("C(%!", null);
        // The same record under class channel 0x66 gives jump code C and join code 45 instead.
        assertEquals("C 45", handler.getJumpCodeString() + " " + handler.getCricketJoinCodeString());
        // A class record of only two characters throws, and the handler is not left marked as
        // mid-packet.
        assertThrows(StringIndexOutOfBoundsException.class, () -> handler.inputProcessor("C(", null));
        assertFalse(handler.areWeProcessingPacket());

        RfInputHandler virtual = new RfInputHandler(new IdentifyReceiver().scanVirtualPort("10.0.0.1"));
        // The handler for a virtual receiver reports the join code temp.
        assertEquals("temp", virtual.getCricketJoinCodeString());
        // a virtual receiver has no instructor handler: a master message from the instructor is ignored
        virtual.inputProcessor("R001,107,107", null);
        ReceiverManager.enableInstructorClicker(true);
        ReceiverManager.setInstructorClickerId("107");
        // The check here is only that this call returns without an error.
        virtual.inputProcessor("M*001", null);
    }

    @Test
    void readAheadQueueClearWakesAWaitingProducer() throws Exception
    {
        // The second put blocks even though the capacity is 2 and only one byte is queued.
        ReadAheadQueue queue = new ReadAheadQueue(2);
        queue.put((byte) 1);
        Thread producer = new Thread(() -> {
            try
            {
                queue.put((byte) 2);
            }
            catch (InterruptedException e)
            {
            }
        });
        producer.start();
        // Waiting for the WAITING state makes sure clear runs only once the producer is blocked.
        while (producer.getState() != Thread.State.WAITING)
        {
            Thread.sleep(10);
        }
        queue.clear();
        producer.join(2000);
        assertFalse(producer.isAlive());
        // After clear, the producer's byte is the only one left.
        assertEquals(1, queue.available());
    }

    private static boolean decode(IrDecoder decoder, byte[] b)
    {
        // IrDecoder takes the seven bytes as decimal strings of their signed values.
        return decoder.decode("" + b[0], "" + b[1], "" + b[2], "" + b[3], "" + b[4], "" + b[5], "" + b[6]);
    }

    /**
     * A 7-byte IR frame, in hex, that IrDecoder reads back as id, answer and confidence.
     */
    static String frame(long id, int ans, int conf)
    {
        // The check value is ((id*16+ans)*4+conf/16) mod 41111, shifted left four bits into 20
        // bits. For id 200, answer 7 and confidence 16: 3207*4+1 = 12829, and 12829*16 = 205264,
        // which is 0x321D0.
        long data = ((id * 16 + ans) * 4 + conf / 16) % 41111 * 16;
        // The word holds the id shifted left two bits, with the answer's top two bits below it.
        // For id 200 and answer 7: 800|1 = 801.
        long word = id << 2 | ans >> 2;
        // Bytes one to four are the word, so 801 gives 00 00 03 21. Byte five joins the answer's
        // low bits (7&3 = 3, placed as 0xC0), the confidence (0x10) and bits 16 to 19 of the check
        // (3), giving D3. Bytes six and seven, 21 and D0, hold the rest of the check. The
        // confidence must be 16, 32 or 48 to fit.
        byte[] b = {(byte) (word >> 24), (byte) (word >> 16), (byte) (word >> 8), (byte) word,
                (byte) ((ans & 3) << 6 | conf | (data >> 16) & 0x0f), (byte) (data >> 8), (byte) data};
        return HexFormat.of().formatHex(b);
    }
}
