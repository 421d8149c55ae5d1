/*
 * Runs a console harness that finds attached response receivers, opens each one with this object
 * as its listener, and prints every callback it gets. The constructor asks Utilities for the port
 * names and scans each one. An RF receiver gets a manager, its port opened, and a class and a
 * question started. A high-speed IR receiver only has its port opened. Next, a virtual receiver is
 * opened on the first local address, and a socket server is started. The fields
 * virtualReceiverManager and question are the only shared state: the constructor sets the first,
 * newQuestion sets the second, and snapshotDone reads both to start a question on the virtual
 * receiver.
 */
package com.zalrivo.responseIO;

import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.Question;
import com.zalrivo.responseIO.domain.RadioInfo;
import com.zalrivo.responseIO.domain.Response;
import com.zalrivo.responseIO.receiver.IdentifyReceiver;
import com.zalrivo.responseIO.receiver.IrInstructorListener;
import com.zalrivo.responseIO.receiver.IrReceiverManager;
import com.zalrivo.responseIO.receiver.ReceiverListener;
import com.zalrivo.responseIO.receiver.RfInstructorListener;
import com.zalrivo.responseIO.receiver.RfReceiverManager;
import com.zalrivo.responseIO.receiver.ServerManager;
import com.zalrivo.responseIO.receiver.SocketServerListener;
import com.zalrivo.responseIO.receiver.Utilities;
import com.zalrivo.responseIO.receiver.VirtualClickerListener;
import com.zalrivo.responseIO.receiver.VirtualReceiverManager;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.Iterator;

/**
 * One instance implements all five listener interfaces, so the same object is registered with the
 * RF, IR, virtual and socket managers and receives each of their callbacks.
 */
class TestCode implements IrInstructorListener, ReceiverListener, RfInstructorListener,
		SocketServerListener, VirtualClickerListener
{
    /**
     * Set only when a local address is found, and null otherwise; snapshotDone checks for null
     * before using it.
     */
    VirtualReceiverManager virtualReceiverManager;
    /**
     * Holds the last question passed to newQuestion and is read by snapshotDone; it stays null
     * until newQuestion is called.
     */
    Question question;

	/**
	 * All setup happens in the constructor; main only creates the instance.
	 */
	public static void main( String args[] )
	{
	    new TestCode();
	}

	TestCode()
	{
	        // An InvalidObjectException from any manager call ends the rest of the setup,
	        // including the server start, and only its stack trace is printed.
	        try
            {
                IdentifyReceiver identifyReceiver = new IdentifyReceiver();
                String portList[] = Utilities.getPortList();
                for(String port : portList)
                {
                    // The receiver type in the returned PortInfo picks which manager, if any, is
                    // built for this port; other types are only printed below.
                    PortInfo portInfo = identifyReceiver.scanPort(port);
                    if(portInfo.isRFReceiver())
                    {
                        RfReceiverManager rfReceiverManager = new RfReceiverManager(portInfo);
                        // Both listeners are added before openPort; the RF manager gets this
                        // object as its receiver listener and its instructor listener.
                        rfReceiverManager.addReceiverListener(this);
                        rfReceiverManager.addInstructorListener(this);
                        // Both instructor-clicker settings are static calls on the class rather
                        // than on this instance, and they are made before the port is opened.
                        RfReceiverManager.enableInstructorClicker(true);
                        RfReceiverManager.setInstructorClickerId("F6BD58");
                        rfReceiverManager.openPort();
                        // Once the port is open, a class and then a question are started on this
                        // RF receiver only.
                        rfReceiverManager.startClass(false, false, "HelloWorld");
                        rfReceiverManager.startQuestion("1", 1, 5);
                    }
                    else if(portInfo.isHighSpeedIRReceiver())
                    {
                        // Unlike the RF branch, this one opens the port without starting any class
                        // or question; the instructor clicker id is again set through a static
                        // call.
                        IrReceiverManager irReceiverManager = new IrReceiverManager(portInfo);
                        irReceiverManager.addReceiverListener(this);
                        irReceiverManager.addInstructorListener(this);
                        IrReceiverManager.setInstructorClickerId("107");
                        irReceiverManager.openPort();                        
                    }
                    // Every scanned port is printed whatever its type, through PortInfo.toString,
                    // which puts the port name ahead of the ReceiverInfo summary.
                    System.out.println("*****************************");
                    System.out.println(portInfo.toString());
                    System.out.println("*****************************");
                }
                // Only the first local address is used for the virtual receiver.
                Iterator<String> iterator = Utilities.getIpAddresses().iterator();
                // With no local address the virtual receiver is skipped, and
                // virtualReceiverManager stays null.
                if(iterator.hasNext())
                {
                    PortInfo portInfo = identifyReceiver.scanVirtualPort(iterator.next());
                    virtualReceiverManager = new VirtualReceiverManager(portInfo);
                    virtualReceiverManager.addReceiverListener(this);
                    virtualReceiverManager.openPort();
                    // This registration is a static call on the class, so the clicker listener is
                    // not tied to this manager instance.
                    VirtualReceiverManager.addVirtualClickerListener(this);                    
                    // Polls once a second until the virtual port reports open, with no timeout, so
                    // the constructor blocks until then; an interrupt is printed and polling goes
                    // on.
                    while(virtualReceiverManager.isPortOpen() == false)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The class is started only after the wait above, once the port reports open.
                    virtualReceiverManager.startClass();
                    // This Question is a local variable; the question field that snapshotDone
                    // reads is set only by newQuestion.
                    Question question = new Question("QuestionName");
                    File file = new File("C:\\SourceSafe\\GTCO CalComp\\Java\\PRS\\5.00\\cityMap.jpg");
                    // setQuestionImage only stores the File reference, so a missing file at the
                    // fixed absolute path is not detected here.
                    question.setQuestionImage(file);
                }
                // The socket server starts whether or not any receiver was found; startServer runs
                // before this object is added as a listener, and a question is started and then
                // ended at once.
                ServerManager serverManager = new ServerManager();
                serverManager.startServer();
                serverManager.addSocketServerListener(this);
                serverManager.startQuestion();
                serverManager.endQuestion();
            }
            catch (InvalidObjectException e)
            {
                e.printStackTrace();
            }
	}
	public void responseReceived(Response response)
    {
        // Called by each manager this object registered with through addReceiverListener; the
        // response is only printed.
        System.out.println("INFO: responseReceived: " + response.toString());
    }

    public void clickerJoined(RadioInfo radioInfo)
    {
        System.out.println("INFO: clickerJoined: " + radioInfo.toString());
    }

    public void jumpCode(String jumpCode, String joinCode)
    {
        // Both codes are printed, and the second one is labelled cricketJumpCode in the output.
        System.out.println("INFO: jumpCode: " + jumpCode);
        System.out.println("INFO: cricketJumpCode: " + joinCode);
    }

    /**
     * This key handler and every one after it through keyH9pressed prints one fixed line naming
     * its key and does nothing else.
     */
    public void keyApressed()
    {
        System.out.println("INFO: key A pressed:");
    }

    public void keyBpressed()
    {
        System.out.println("INFO: key B pressed:");
    }

    public void keyCpressed()
    {

        System.out.println("INFO: key C pressed:");
    }

    public void keyDpressed()
    {
        System.out.println("INFO: key D pressed:");

    }

    public void keyEpressed()
    {
        System.out.println("INFO: key E pressed:");
    }

    public void key0pressed()
    {
        System.out.println("INFO: key 0 pressed:");
    }

    public void key1pressed()
    {
        System.out.println("INFO: key 1 pressed:");
    }

    public void key2pressed()
    {

        System.out.println("INFO: key 2 pressed:");
    }

    public void key3pressed()
    {
        System.out.println("INFO: key 3 pressed:");

    }

    public void key4pressed()
    {
        System.out.println("INFO: key 4 pressed:");
    }

    public void key5pressed()
    {
        System.out.println("INFO: key 5 pressed:");
    }

    public void key6pressed()
    {

        System.out.println("INFO: key 6 pressed:");
    }

    public void key7pressed()
    {
        System.out.println("INFO: key 7 pressed:");

    }

    public void key8pressed()
    {
        System.out.println("INFO: key 8 pressed:");
    }

    public void key9pressed()
    {
        System.out.println("INFO: key 9 pressed:");
    }

    public void keyUPpressed()
    {

        System.out.println("INFO: key UP pressed:");
    }

    public void keyDOWNpressed()
    {
        System.out.println("INFO: key DOWN pressed:");

    }

    public void keyRETURNpressed()
    {
        System.out.println("INFO: key RETURN pressed:");
    }

    public void keyPLAYpressed()
    {
        System.out.println("INFO: key PLAY pressed:");
    }

    public void keyTpressed()
    {

        System.out.println("INFO: key T pressed:");
    }

    public void keyFpressed()
    {
        System.out.println("INFO: key F pressed:");

    }

    public void keyPERIODpressed()
    {
        System.out.println("INFO: key . pressed:");
    }

    public void keyMINUSpressed()
    {
        System.out.println("INFO: key - pressed:");
    }

    public void keyL0pressed()
    {

        System.out.println("INFO: key L0 pressed:");
    }

    public void keyL1pressed()
    {
        System.out.println("INFO: key L1 pressed:");

    }

    public void keyL2pressed()
    {
        System.out.println("INFO: key L2 pressed:");
    }

    public void keyL3pressed()
    {
        System.out.println("INFO: key L3 pressed:");
    }

    public void keyL4pressed()
    {

        System.out.println("INFO: key L4 pressed:");
    }

    public void keyL5pressed()
    {
        System.out.println("INFO: key L5 pressed:");

    }

    public void keyL6pressed()
    {
        System.out.println("INFO: key L6 pressed:");
    }

    public void keyL7pressed()
    {
        System.out.println("INFO: key L7 pressed:");
    }

    public void keyL8pressed()
    {

        System.out.println("INFO: key L8 pressed:");
    }

    public void keyL9pressed()
    {
        System.out.println("INFO: key L9 pressed:");

    }

    public void keyH0pressed()
    {
        System.out.println("INFO: key H0 pressed:");
    }

    public void keyH1pressed()
    {
        System.out.println("INFO: key H1 pressed:");
    }

    public void keyH2pressed()
    {

        System.out.println("INFO: key H2 pressed:");
    }

    public void keyH3pressed()
    {
        System.out.println("INFO: key H3 pressed:");

    }

    public void keyH4pressed()
    {
        System.out.println("INFO: key H4 pressed:");
    }

    public void keyH5pressed()
    {
        System.out.println("INFO: key H5 pressed:");
    }

    public void keyH6pressed()
    {

        System.out.println("INFO: key H6 pressed:");
    }

    public void keyH7pressed()
    {
        System.out.println("INFO: key H7 pressed:");

    }

    public void keyH8pressed()
    {
        System.out.println("INFO: key H8 pressed:");
    }

    public void keyH9pressed()
    {
        System.out.println("INFO: key H9 pressed:");
    }

	public String[] clickerConnect(String serialNumber)
    {
	    // The reply is a one-element array whose only string is a comma-separated message built
	    // from fixed values; the serial number is printed but does not change the reply.
	    String[] hubInformation = new String[1];
        System.out.println("ClickerConnected, serialNumber = " + serialNumber);
        hubInformation[0] = "PRS_CONNECT_OK,testHelloWorld,Normal,1.00.0001";
        return hubInformation;
    }

    /**
     * correctAnswer and getQuestionText have empty bodies and do nothing.
     */
    public void correctAnswer()
    {
    }

    public void getQuestionText()
    {
    }

    public void clickerJoined(String clickerId, String studentId, String firstName, String lastName)
    {
        // Each of the four values is printed on its own line; nothing is stored.
        System.out.println("ClickerJoined: clickerId = " + clickerId);
        System.out.println("ClickerJoined: studentId = " + studentId);
        System.out.println("ClickerJoined: lastName = " + firstName);
        System.out.println("ClickerJoined: firstName = " + lastName);        
    }

	public boolean isComprehensionAvailable()
    {
        // Always reports comprehension as available, with no check.
        return true;
    }

    public void comprehension(String negativeComprehension, String positiveComprehension)
    {
        System.out.println("negativeComprehension: " + negativeComprehension);
        System.out.println("positiveComprehension: " + positiveComprehension);
    }

    public boolean connect()
    {
        // Always returns true, with no check.
        return true;
    }

    public void newQuestion(Question question)
    {
        // Stores the question for snapshotDone; a later call replaces the earlier one.
        this.question = question;
        System.out.println("new question");
    }

    public void noQuestion()
    {
        System.out.println("no question");
    }

    /**
     * Starts the question stored by newQuestion on the virtual receiver, with 1 as the second
     * argument, when virtualReceiverManager was set in the constructor, which happens only when
     * a local address was found. The question is null if newQuestion has not been called.
     */
    public void snapshotDone(File snapshotImage, File snapshotText)
    {
        System.out.println("snapshotDone");
        try
        {
            if (virtualReceiverManager != null)
            {
                virtualReceiverManager.startQuestion(question, 1);
            }
        }
        catch (InvalidObjectException e)
        {
            // If the question fails to start, the exception is printed and not passed on to the
            // caller.
            e.printStackTrace();
        }
    }

    public void quit()
    {
        System.out.println("quit");
    }

    public boolean stopQuestion()
    {
        // Prints abortQuestion and always returns true; nothing is stopped here.
        System.out.println("abortQuestion");
        return true;
    }

    public void closeSession()
    {
        System.out.println("closeSession");
    }

    public String getVersion()
    {
        // Returns a fixed version string.
        return "5.00.0061";
    }
}
