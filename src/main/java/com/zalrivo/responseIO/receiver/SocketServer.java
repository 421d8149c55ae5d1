/*
 * Runs a TCP server on the loopback address that accepts add-in connections and gives each one its
 * own MHandler thread, which reads comma-separated commands line by line and dispatches them. Most
 * commands are passed to the statically registered SocketServerListener callbacks, and replies go
 * back over the same socket; sendToAddin instead broadcasts to every connected handler. A
 * PRS_NEW_QUESTION line is parsed in a fixed field order into a Question, and on Windows a
 * snapshot is requested into fresh temp files that a later PRS_SNAPSHOT_DONE hands to the
 * listeners. The temp files, source type and unnamed-question counter live on the outer server, so
 * all handlers share them. runServer must be called after construction, and it blocks.
 */
package com.zalrivo.responseIO.receiver;

import com.zalrivo.responseIO.domain.Question;
import com.zalrivo.responseIO.type.ChoiceType;
import com.zalrivo.responseIO.type.QuestionSourceType;
import com.zalrivo.responseIO.type.QuestionTimerType;
import com.zalrivo.responseIO.type.QuestionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SocketServer waits for commands from a PowerPoint addin and/or a web addin.
 * There may be multiple addins connected at once.
 */
class SocketServer {

	private static final int PORTNUM = 14555;
	/**
	 * Static, so every server instance shares it; it stays null until the first add, which is why
	 * each loop over it checks for null first.
	 */
	private static Collection<SocketServerListener> socketServerListeners;

	private ServerSocket servSock;
	/**
	 * Holds only the most recently accepted handler and is overwritten on each accept.
	 */
	private MHandler mHandler;
	// Copied on write, so a broadcast iterates over a snapshot while connections come and go.
	private CopyOnWriteArrayList<MHandler> clients;

	/**
	 * Takes the client's source type whenever a question is processed, so it reflects the last
	 * client that sent one.
	 */
	private QuestionSourceType questionSourceType = QuestionSourceType.POWERPOINT;
	/**
	 * Replaced by setupTempFiles on each snapshot request and null until the first one; shared by
	 * all handlers.
	 */
	private File tempFile = null;
	private File tempFileText = null;
	/**
	 * Reset by each accepted hello and used to number questions whose name is blank.
	 */
	private int numberOfUnnamedQuestions = 0;
	/**
	 * Wire codes for question types; any other code, including 0, maps to multiple choice in
	 * getQuestionType.
	 */
	private final int TRUE_FALSE = 1;
	private final int ANSWER_SERIES = 2;
	private final int SHORT_ANSWER = 3;
	private final int NUMERIC = 4;

	SocketServer()
	{
		clients = new CopyOnWriteArrayList<>();

		try {
			// Binding only to loopback means only local processes can connect. If the bind fails,
			// for example because the port is taken, servSock stays null and runServer exits the
			// process.
			servSock = new ServerSocket(PORTNUM, 0, InetAddress.getLoopbackAddress());
			log("INFO: SocketServer: PPT Server Listening on port: " + PORTNUM);
		}
		catch (IOException e) {
			log("EXCEPTION: Unable to create PPT Server");
		}
	}

	QuestionSourceType getQuestionSourceType()
	{
		return questionSourceType;
	}

	void sendToAddin(String str)
	{
		// The copy-on-write list gives a snapshot, so handlers added or removed during the loop do
		// not disturb it.
		for (MHandler m : clients) {
			if (m != null) {
				m.send(str);
			}
		}

		log("INFO: SocketServer.sendToAddin: " + str);
	}

	private ChoiceType getChoicesType(int type)
	{
		ChoiceType ct = ChoiceType.NUMBERS;

		// Code 1 selects letters; every other code gives numbers.
		if (type == 1) {
			ct = ChoiceType.LETTERS;
		}

		return ct;
	}

	private QuestionType getQuestionType(int type)
	{
		QuestionType qt = QuestionType.MULTIPLE_CHOICE;

		if (type == TRUE_FALSE) {
			qt = QuestionType.TRUE_FALSE;
		}
		else if (type == ANSWER_SERIES) {
			qt = QuestionType.ANSWER_SERIES;
		}
		else if (type == SHORT_ANSWER) {
			qt = QuestionType.SHORT_ANSWER;
		}
		else if (type == NUMERIC) {
			qt = QuestionType.NUMERIC;
		}

		return qt;
	}

	@SuppressWarnings("MethodWithMultipleLoops")
	private void fixAnswer(Question question, String answer, int qtype)
	{
		// correct answers
		answer = answer.trim().toUpperCase();

		if (qtype == NUMERIC) {
			String [] nums = answer.split("\\|");
			for (String n : nums) {
				if (!n.trim().equalsIgnoreCase("") && !n.equalsIgnoreCase("|")) {
					question.addCorrectAnswer(n);
				}
			}
		}
		else if ((qtype == 0) && (!answer.equalsIgnoreCase(Question.ANY)) && !answer.equalsIgnoreCase(Question.NONE)) {
			int len = answer.length();

			if (len > 1) {
				// several letters: each one is a correct answer
				for (int i = 0; i < len; i++) {
					String tmp = answer.substring(i, i + 1);
					question.addCorrectAnswer(tmp);
				}
			}
			else {
				question.addCorrectAnswer(answer);
			}
		}
		else {
			if (answer.equalsIgnoreCase("TRUE")) {
				answer = "T";
			}
			else if (answer.equalsIgnoreCase("FALSE")) {
				answer = "F";
			}

			question.addCorrectAnswer(answer);
		}
	}

	public MHandler getMHandler()
	{
		return mHandler;
	}

	
	/**
	 * Blocks, accepting connections forever. Each handler joins clients before it starts, so it
	 * receives broadcasts from its first line. An IOException from accept ends the loop and the
	 * method returns.
	 */
	public void runServer() {
		try {
			while (true) {
				if (servSock == null) {
					System.out.println("exiting, another instance PPT Server already running");
					// A null socket means the constructor could not bind, which is taken to mean
					// another instance holds the port, so the process exits with status 0.
					System.exit(0);
					return;
				}

				Socket clientSock = servSock.accept();
				String clientIP = clientSock.getInetAddress().getHostName();

				log("INFO: Accepted connection from: " + clientSock);

				mHandler = new MHandler(clientSock, clientIP);
				clients.add(mHandler);
				mHandler.start();
			}
		}
		catch (IOException e) {
			log("EXCEPTION: In runServer: " + e);
		}
	}


	protected void log(String s) {
		System.out.println(s);
	}


	public static void addSocketServerListener(SocketServerListener ssl)
	{
		if (socketServerListeners == null) {
			socketServerListeners = new ArrayList<>();
		}

		socketServerListeners.add(ssl);
	}


	public static void removeSocketServerListener(SocketServerListener ssl)
	{
		if (socketServerListeners != null) {
			socketServerListeners.remove(ssl);
		}
	}


	/**
	 * PRS_OK goes to every connected client, not only the one that closed the session.
	 */
	protected void cleanup(boolean sendOK) {
		if (sendOK) {
			sendToAddin("PRS_OK");
		}
	}

	
	/**
	 * One thread per connection, with a line reader and an auto-flushing writer on the socket
	 * streams.
	 */
	public class MHandler extends Thread {
		
		protected Socket clientSock;
		protected BufferedReader is;
		protected PrintWriter pw;
		protected String clientIP;
		protected QuestionSourceType clientSourceType = QuestionSourceType.POWERPOINT;

		public MHandler(Socket clientSock, String clientIP) throws IOException {
			super.setName("INFO: SocketServer: MHandler: " + clientSock);
			
			this.clientSock = clientSock;
			this.clientIP = clientIP;
			
			is = new BufferedReader(new InputStreamReader(clientSock.getInputStream()));		
			pw = new PrintWriter(clientSock.getOutputStream(), true);
		}


		/**
		 * Reads lines until end of stream; the first token is the command and the remaining tokens
		 * go to the handler. An empty line makes nextToken throw, and that exception, like any
		 * parse error, ends the connection through the outer catch.
		 */
		public void run()
		{
			try {
				String line;

				while ((line = is.readLine()) != null) {
					log("INFO: Received from: " + clientSock + " " + line);

					StringTokenizer tokens = new StringTokenizer(line, ",");
					String command = tokens.nextToken();

					if (command.equals("PRS_HELLO")) {
						System.out.println("INFO: PROCESS PRS_HELLO");
						processHello(tokens);
					}
					else if (command.equals("PRS_GET_VERSION")) {
						System.out.println("INFO: PROCESS PRS_GET_VERSION");
						processGetVersion();
					}
					else if (command.equals("PRS_SNAPSHOT_DONE")) {
						System.out.println("INFO: PROCESS PRS_SNAPSHOT_DONE");
						processSnapshotDone();
					}
					else if (command.equals("PRS_SNAPSHOT_INSERT_DONE")) {
						System.out.println("INFO: PROCESS PRS_SNAPSHOT_INSERT_DONE");
						processSnapshotDone();
					}
					else if (command.equals("PRS_QUESTION_DATA_DONE")) {
						System.out.println("INFO: PROCESS PRS_QUESTION_DATA_DONE");
						processQuestionDataDone();
					}
					else if (command.equals("PRS_NO_QUESTION")) {
						System.out.println("INFO: PROCESS PRS_NO_QUESTION");
						processNoQuestion();
					}
					else if (command.equals("PRS_ABORT_QUESTION")) {
						System.out.println("INFO: PROCESS PRS_ABORT_QUESTION");
						processAbortQuestion();
					}
					else if (command.equals("PRS_NEW_QUESTION")) {
						System.out.println("INFO: PROCESS PRS_NEW_QUESTION");
						processNewQuestion(tokens);
					}
					else if (command.equals("PRS_INSERT_QUESTION")) {
						System.out.println("INFO: PROCESS PRS_INSERT_QUESTION");
						processInsertQuestion();
					}
					else if (command.equals("PRS_CLOSE_SESSION")) {
						System.out.println("INFO: PROCESS PRS_CLOSE_SESSION");
						cleanup(true);
					}
					else if (command.equals("PRS_QUIT")) {
						System.out.println("INFO: PROCESS PRS_QUIT");
						// The client is told PRS_OK before the listeners are notified to quit.
						send("PRS_OK");

						if (socketServerListeners != null) {
							for (SocketServerListener socketServerListener : socketServerListeners) {
								socketServerListener.quit();
							}
						}
					}

					// Every line, including an unknown command, is answered with PRS_ACTIVATEPP
					// after a 50 ms pause.
					Utilities.mySleep(50);
					send("PRS_ACTIVATEPP");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				log("INFO: " + clientSock + " disconnected");
				// Removing the handler stops further broadcasts to the closed socket; an error on
				// close is ignored.
				clients.remove(this);
				try {
					clientSock.close();
				}
				catch (IOException e) {
				}
			}
		}
 
		/*
		 * if this is a web addin on windows, then don't need to ask for question data
		 */
		public void sendPrsReady()
		{
			// For a web add-in on Windows, processQuestionDataDone runs straight away, so the
			// client gets PRS_READY twice and then PRS_Start_Presentation.
			send("PRS_READY");
			Utilities.mySleep(100);

			if ((clientSourceType == QuestionSourceType.WORKSPACE) && (OSdetection.isWindowsOS())) {
				processQuestionDataDone();
			}
			else {
				send("PRS_GET_QUESTION_DATA");
			}
		}


		private void processHello(StringTokenizer tokens)
		{
			/*
			 * here check which kind of client sent the hello
			 */
			int source = Integer.parseInt(tokens.nextToken());

			// Source 10 or 11 is a web addin and 0 is PowerPoint. Any other code keeps the
			// previous source type and is refused.
			if ((source == 11) || (source == 10)) {
				clientSourceType = QuestionSourceType.WORKSPACE;
			}
			else if (source == 0) {
				clientSourceType = QuestionSourceType.POWERPOINT;
			}
			else {
				System.out.println("WARNING: SockerServer.processHello: Unknown Source");
				send("PRS_NOT_READY");
				return;
			}

			// reset the number of unnamed questions
			numberOfUnnamedQuestions = 0;

			// Each listener's connect result produces its own reply, so two listeners give the
			// client two replies and none give no reply at all.
			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					if (socketServerListener.connect()) {
						sendPrsReady();
					}
					else {
						send("PRS_NOT_READY");
					}
				}
			}
		}


		private void processNewQuestion(StringTokenizer tokens)
		{
			// Expected field order: name, type code, choice count, correct answer, unused, points,
			// chances, timer, two colour ints, choice type, unused, and an optional last field.
			// StringTokenizer skips empty fields, so an empty field shifts every later one, and a
			// missing required field throws and ends the connection.
			String qname = tokens.nextToken();

			qname = qname.replaceAll("\"", "");

			// After quotes are stripped, a name of a single space becomes "NewQuestion #n", where
			// n is that client's count since its hello.
			if (qname.equals(" ")) {
				numberOfUnnamedQuestions++;
				qname = "NewQuestion #" + numberOfUnnamedQuestions;
			}

			System.out.println("question name = " + qname);
			Question newQuestion = new Question(qname);

			int qtype = Integer.parseInt(tokens.nextToken());
			QuestionType qt = getQuestionType(qtype);
			newQuestion.setQuestionType(qt);

			int numChoices = Integer.parseInt(tokens.nextToken());
			if ((qt == QuestionType.TRUE_FALSE) || (qt == QuestionType.SHORT_ANSWER) || (qt == QuestionType.NUMERIC)) {
				// These types always get 2 choices, whatever count was sent.
				numChoices = 2;
			}
			newQuestion.setNumChoices(numChoices);

			String correctAnswer = tokens.nextToken();
			// Passes the raw code rather than qt, which matters for codes above 4.
			fixAnswer(newQuestion, correctAnswer, qtype);

			// unused field, just consume
			Integer.parseInt(tokens.nextToken());

			newQuestion.setPoints(Integer.parseInt(tokens.nextToken()));
			newQuestion.setNumChances(Integer.parseInt(tokens.nextToken()));
			newQuestion.setTimer(QuestionTimerType.myValueOf(tokens.nextToken()));

			// background and text colors, unused
			Integer.parseInt(tokens.nextToken());
			Integer.parseInt(tokens.nextToken());

			// choice type
			int ct = Integer.parseInt(tokens.nextToken());
			newQuestion.setChoiceType(getChoicesType(ct));

			// unused field, just consume
			Integer.parseInt(tokens.nextToken());

			try {
				Integer.parseInt(tokens.nextToken());
			}
			catch (Exception e) {
				// some clients do not send all fields
			}

			// only capture images on windows
			// capture image, and also text contents
			if (OSdetection.isWindowsOS()) {
				try {
					setupTempFiles();
					String imagePath = tempFile.getAbsolutePath();
					send("PRS_SNAPSHOT " + imagePath);
				}
				catch (Exception e) {
				}
			}

			questionSourceType = clientSourceType;
			newQuestion.setQuestionImage(tempFile);
			newQuestion.setQuestionText(tempFileText);
			newQuestion.setQuestionSourceType(clientSourceType);

			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					socketServerListener.newQuestion(newQuestion);
				}
			}
		}


		private void processGetVersion()
		{
			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					// Sends one PRS_VERSION reply per listener.
					String version = socketServerListener.getVersion();
					send("PRS_VERSION," + version);
				}
			}
		}


		private void processAbortQuestion()
		{
			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					boolean activeQuestion = socketServerListener.stopQuestion();

					// PRS_CANCEL is sent once for each listener that reports no active question.
					if (!activeQuestion) {
						send("PRS_CANCEL");
					}
				}
			}
		}


		private void processQuestionDataDone()
		{
			// The pauses keep the two messages apart on the wire.
			Utilities.mySleep(100);
			send("PRS_READY");
			Utilities.mySleep(100);
			send("PRS_Start_Presentation");
		}


		private void processInsertQuestion()
		{
			try {
				// The paths created here are the ones processSnapshotDone later reports.
				setupTempFiles();
				String imagePath = tempFile.getAbsolutePath();
				send("PRS_SNAPSHOT " + imagePath);
			}
			catch (Exception e) {
			}
		}


		/**
		 * Creates an empty .jpg temp file and derives the text file by replacing the first "jpg"
		 * in its absolute path with "txt"; only the image file is actually created. Both are
		 * deleted when the JVM exits. On failure the fields keep their previous values.
		 */
		private void setupTempFiles()
		{
			try {
				tempFile = File.createTempFile("temp", ".jpg");
				tempFile.deleteOnExit();
				String textFile = tempFile.getAbsolutePath().replaceFirst("jpg", "txt");
				tempFileText = new File(textFile);
				tempFileText.deleteOnExit();
			}
			catch (Exception e) {
			}
		}


		// handles both PRS_SNAPSHOT_DONE and PRS_SNAPSHOT_INSERT_DONE
		private void processSnapshotDone()
		{
			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					// Reports whichever files the most recent setupTempFiles call made, from any
					// handler.
					socketServerListener.snapshotDone(tempFile, tempFileText);
				}
			}
		}


		private void processNoQuestion()
		{
			if (socketServerListeners != null) {
				for (SocketServerListener socketServerListener : socketServerListeners) {
					socketServerListener.noQuestion();
				}
			}
		}

		
		public void send(String str)
		{
			// The writer already auto-flushes on println, so the explicit flush only repeats it.
			pw.println(str);
			pw.flush();
			System.out.println("Sent to socket: " + clientSock + "," + str);
		}
	}
}
