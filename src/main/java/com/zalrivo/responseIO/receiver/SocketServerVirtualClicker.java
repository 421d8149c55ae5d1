/*
 * Runs a TCP server for software clickers: runServer accepts connections on a fixed port and gives
 * each one an MHandler thread that reads comma-separated commands, while the session methods
 * (question, class, homework, SMA) broadcast control lines to every handler through
 * sendToAllClickers. Joins and answers become comma-separated records passed to an RfInputHandler
 * together with an RfOutputHandler, and outcomes go to the static listener collection. The
 * question and homework flags, the current question and its answers, and the per-join vectors are
 * written by the session methods and read by every handler thread. Answers are only accepted after
 * a question or homework has started.
 */
package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import com.zalrivo.responseIO.domain.AnswerKey;
import com.zalrivo.responseIO.domain.Key;
import com.zalrivo.responseIO.domain.KeyQuestion;
import com.zalrivo.responseIO.domain.PortInfo;
import com.zalrivo.responseIO.domain.Question;
import com.zalrivo.responseIO.domain.RadioInfo;
import com.zalrivo.responseIO.type.ChoiceType;
import com.zalrivo.responseIO.type.QuestionType;
import com.zalrivo.responseIO.type.ReceiverType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections.map.MultiValueMap;

class SocketServerVirtualClicker {
	protected RfInputHandler inputHandlerRf;
	protected RfOutputHandler outputHandlerRf;
	protected ServerSocket servSock;
	protected List<MHandler> clients; // copied on write, so broadcasts iterate over a snapshot
	protected Vector<String> singleLicenses; // for clickers
	protected Vector<InetAddress> addresses; // for clickers
	/**
	 * processJoin finds a returning client by the index of its upper-cased transID here, and uses
	 * that same index to read bindIDs and to store that client's vote in comprehensionValue.
	 */
	protected Vector<String> transIDs; // for clickers
	protected Vector<String> bindIDs; // for clickers
	private static final int PORTNUM = 14557; // Make sure this number matches
												// the Server
	private boolean questionStarted = false;
	private boolean homeworkStarted = false;
	/**
	 * Maps a site-license serial number, as a string, to every transID that joined under it, so
	 * the number of values for a key is the number of seats in use.
	 */
	private MultiValueMap licenseMap = new MultiValueMap();
	private KeyGenerator keyGenerator = new KeyGenerator();
	private List<String> currentAnswers;
	private Question currentQuestion;
	/**
	 * Static, so it is shared by every instance and holds the value passed to the most recently
	 * built server.
	 */
	private static PortInfo portInfo;
	private static Collection<VirtualClickerListener> virtualClickerListeners;
	private String homeDir;
	private ReceiverManager receiverManager = null;
	/**
	 * One vote per registered join, kept as a string; the value 55555 marks a disconnected client
	 * and calculateComprehension skips it.
	 */
	private Vector<String> comprehensionValue;

	/**
	 * If the port cannot be bound, the IOException is only printed and servSock stays null, so
	 * runServer then returns at once.
	 */
	SocketServerVirtualClicker(ReceiverManager rm, String homeDir, PortInfo portInfo) {
		clients = new CopyOnWriteArrayList<MHandler>();
		addresses = new Vector<InetAddress>();
		singleLicenses = new Vector<String>();
		transIDs = new Vector<String>();
		bindIDs = new Vector<String>();
		comprehensionValue = new Vector<String>();
		try {
			this.homeDir = homeDir;
			this.portInfo = portInfo;
			this.receiverManager = rm;
			SerialPortLocal serialPortLocal = new SerialPortLocal();
			inputHandlerRf = new RfInputHandler(this.portInfo);
			outputHandlerRf = new RfOutputHandler(receiverManager,serialPortLocal, this.portInfo);
			outputHandlerRf.setBroadcastName(ReceiverType.VIRTUAL.toString());
			servSock = new ServerSocket(PORTNUM);
			System.out.println("INFO: Clicker Server Listening on port "
					+ PORTNUM);
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();

		}

	}
	
	public static PortInfo getPortInfo(){
		return portInfo;
	}

	/**
	 * Needs currentQuestion and currentAnswers to be set. Short-answer, true/false and
	 * answer-series questions need an exact, case-sensitive match with the first correct answer.
	 * Numeric questions use the first two answers as the bounds of a range, and any failure there
	 * counts as wrong. Every other type is right only when there is exactly one correct answer and
	 * it matches ignoring case.
	 */
	public boolean checkCorrectAnswer(String answer){
		QuestionType questionType = currentQuestion.getQuestionType();
		if (questionType == QuestionType.SHORT_ANSWER || questionType == QuestionType.TRUE_FALSE || questionType == QuestionType.ANSWER_SERIES)
			return currentAnswers.get(0).equals(answer);
		else if(questionType == QuestionType.NUMERIC){
			try{

				String startValue = currentAnswers.get(0);
				String endValue = currentAnswers.get(1);
				NumericRangeChecker numericRangeChecker = new NumericRangeChecker(startValue, endValue);
				return numericRangeChecker.isInRange(answer);
			}
			catch(Exception e){
				e.printStackTrace();
				return false;
			}
		}
		else
			return ((currentAnswers.size() == 1) && (currentAnswers.get(0)
				.equalsIgnoreCase(answer)));
	}
	
	public void sendAutoSendOn(String value){
		String message = "PRS_CPS_AUTOSEND,"+value;
		sendToAllClickers(message);
	}
	
	public void sendMaskOn(String value){
		String message = "PRS_CPS_MASK,"+value;
		sendToAllClickers(message);
	}
	
	public void sendTimerInformation(String value){
		String message = "PRS_TIMER_INFO,"+value;
		sendToAllClickers(message);
	}
	
	

	/**
	 * Streams the answer key as a header line with the key count, then for each key a line with
	 * its name and question count, then one data line per question, and finally an end line.
	 */
	public void startSMA(AnswerKey answerKey) {
		System.out.println("SocketServerClicker:SMA Started");
		// started before the test is sent, so a clicker that answers at once is not told to wait
		questionStarted = true;

		List keys = answerKey.getKeys();
		int numKeys = keys.size();
		String message = "PRS_CPS_SMA_TEST_DATA_START," + numKeys;
		sendToAllClickers(message);
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			Key key = (Key) it.next();
			List keyQuestions = key.getKeyQuestions();
			int numQuestions = keyQuestions.size();
			message = "PRS_CPS_SMA_TEST," + key.getName() + "," + numQuestions;
			sendToAllClickers(message);
			Iterator it2 = keyQuestions.iterator();
			while (it2.hasNext()) {
				KeyQuestion question = (KeyQuestion) it2.next();
				// Excluded questions send 99; included ones send 0 when their choice type is
				// letters and 1 otherwise.
				String sma = "99";
				if (question.getExcluded() == false) {
					Question q = question.getQuestion();
					ChoiceType ct = q.getChoiceType();
					if (ct.isLetters())
						sma = "" + 0;
					else
						sma = "" + 1;
				}
				message = "PRS_CPS_SMA_TEST_DATA," + sma;
				sendToAllClickers(message);
			}
		}
		sendToAllClickers("PRS_CPS_SMA_TEST_DATA_END");
	}
	
	/**
	 * Maps a question type to the integer code used on the wire; types not listed, such as
	 * multiple choice, stay 0. sendStartQuestion uses the same mapping.
	 */
	public int convertQuestionType(QuestionType questionType){
		int type = 0;
		if (questionType.equals(QuestionType.ANSWER_SERIES))
			type = 7;
		else if (questionType.equals(QuestionType.SHORT_ANSWER))
			type = 12;
		else if (questionType.equals(QuestionType.NUMERIC))
			type = 1;
		else if (questionType.equals(QuestionType.TRUE_FALSE))
			type = 11;
		else if (questionType.equals(QuestionType.YES_NO))
			type = 14;
		else if (questionType.equals(QuestionType.PERFORMANCE))
			type = 15;
		
		return type;
	}

	public void startQuestion(Question question, int maskLength) {
		System.out.println("SocketServerClicker:Question Started");
		currentQuestion = question;
		currentAnswers = question.getCorrectAnswers();
		// The image is copied into homeDir only when no file of that name exists there, so an
		// older file with the same name is kept. A failed copy is printed and the question still
		// starts.
		File imageFile = question.getQuestionImage();
		String imageFileName = imageFile.getName();
		File destFile = new File(homeDir, imageFileName);
		if (!destFile.exists()) {
			try {
				copyFile(imageFile, destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// started before it is sent, so a clicker that answers at once is not told to wait
		questionStarted = true;
		sendStartQuestion(imageFileName);
	}
	
	/**
	 * Needs currentQuestion set. It broadcasts the image name, source (2 for PowerPoint, else 0),
	 * type code, chances, choices and choice flag (1 for letters, else 0). For example, a
	 * PowerPoint numeric question with 2 chances and 4 letter choices sends
	 * "PRS_START_QUESTION,img.png,2,1,2,4,1".
	 */
	public void sendStartQuestion(String imageFileName){

		int source = 0;
		if (currentQuestion.getQuestionSourceType().isPowerPoint())
			source = 2;
		int numberOfChances = currentQuestion.getNumChances();
		int numberOfChoices = currentQuestion.getNumChoices();
		QuestionType questionType = currentQuestion.getQuestionType();
		int type = 0;
		if (questionType.equals(QuestionType.ANSWER_SERIES))
			type = 7;
		else if (questionType.equals(QuestionType.SHORT_ANSWER))
			type = 12;
		else if (questionType.equals(QuestionType.NUMERIC))
			type = 1;
		else if (questionType.equals(QuestionType.TRUE_FALSE))
			type = 11;
		else if (questionType.equals(QuestionType.YES_NO))
			type = 14;
		else if (questionType.equals(QuestionType.PERFORMANCE))
			type = 15;

		ChoiceType choiceType = currentQuestion.getChoiceType();
		int ct = 0;
		if (choiceType.equals(ChoiceType.LETTERS))
			ct = 1;
		String message = "PRS_START_QUESTION" + "," + imageFileName + ","
				+ source + "," + type + "," + numberOfChances + "," + numberOfChoices + "," + ct;
		sendToAllClickers(message); 

	}

	public void endQuestion() {
		System.out.println("SocketServerClicker:Question Stopped");
		currentAnswers = null;
		questionStarted = false;
		String message = "PRS_STOP_QUESTION";
		sendToAllClickers(message);
	}

	public void startClass() {
		System.out.println("SocketServerClicker:Class Started");
		currentAnswers = null;
	}

	/**
	 * The end line goes out before the registries are cleared, and sendToAllClickers then closes
	 * and drops every connection. Clearing the vectors and licenseMap frees all seats, so the next
	 * class starts with no registered joins.
	 */
	public void endClass() {
		System.out.println("SocketServerClicker:Class Ended");
		currentAnswers = null;
		String message = "PRS_END_CLASS";
		sendToAllClickers(message);
		addresses.clear();
		singleLicenses.clear();
		transIDs.clear();
		comprehensionValue.clear();
		bindIDs.clear();
		licenseMap.clear();
	}

	public void startHomework() {
		currentAnswers = null;
		homeworkStarted = true;
		String message = "PRS_START_HOMEWORK";
		sendToAllClickers(message);
	}

	public void endHomework() {
		currentAnswers = null;
		homeworkStarted = false;
		String message = "PRS_END_HOMEWORK";
		sendToAllClickers(message);
	}

	/**
	 * Only clears the flag: answers that arrive while paused get a wait reply unless homework is
	 * running.
	 */
	public void pauseQuestion() {
		questionStarted = false;
	}

	public void resumeQuestion() {
		questionStarted = true;
	}

	/**
	 * clients is copied on write, so a handler that is added during the loop is not iterated here.
	 */
	public void sendToAllClickers(String line) {
		System.out.println("INFO: Thread (" + Thread.currentThread().getId()
				+ ")");
		System.out.println("INFO: Sending, " + line + "," + clients.size());

		Iterator<MHandler> it = clients.iterator();
		while (it.hasNext()) {
			MHandler mh = it.next();
			mh.send(line);
		}
		if (line.equals("PRS_END_CLASS")) {
			// the class is over: each connection is closed as it is dropped
			for (MHandler mh : clients)
				mh.close();
			clients.clear();
		}

	}

	/**
	 * Clients are closed but stay in the list. Setting servSock to null ends runServer's loop, and
	 * a pending accept on the closed socket throws an IOException that also ends it.
	 */
	public void stopServer() {/*
								 * This method closes the server for
								 * accepting clients AND closes each of the
								 * client connections already in the vector.
								 */
		try {
			if (servSock != null) {
				System.out
						.println("SocketServerSoftClicker: closing clients");
				Iterator<MHandler> it = clients.iterator();
				while (it.hasNext()) {
					MHandler mh = it.next();
					mh.close();
				}
				servSock.close();
				servSock = null;
				System.out.println("SocketServerSoftClicker: stopServer");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks in accept for each connection. A new handler is numbered from the current list size
	 * plus one, added to clients and addresses, and then started, so it is in the broadcast list
	 * before it reads its first command.
	 */
	public void runServer() {
		boolean go = true;

		try {
			while (go == true) {
				if (servSock == null) {
					go = false;
					continue;
				}
				Socket clientSocket = servSock.accept(); 
				String hostName = clientSocket.getInetAddress().getHostName();
				InetAddress ia = clientSocket.getInetAddress();
				SocketChannel sc = clientSocket.getChannel();
				InetAddress localIA = clientSocket.getLocalAddress();

				System.out.println("INFO: Accepted connection from: IP, Local, Channel, Port" + ia + " ," + localIA + " ,"
						+ sc + " ," + clientSocket.getPort());

				int cn = clients.size();
				MHandler mh = new MHandler(clientSocket, ia, hostName, cn + 1);
				clients.add(mh); 
				addresses.add(ia);
				

				mh.start();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	protected void cleanup(boolean wasConnected) {

	}

	/**
	 * Copies in 1 KB chunks until read reports end of stream. The streams are closed only after a
	 * complete copy.
	 */
	private static void copyFile(File srcFile, File destFile) throws IOException {
		InputStream in = new FileInputStream(srcFile);
		OutputStream out = new FileOutputStream(destFile);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Prepends padChar until the length reaches len, so 7 with "0" and 3 gives "007", while 1234
	 * is returned unchanged.
	 */
	private static String stringPadLeft(String src, String padChar, int len) {
		String dst = src;
		for (int i = src.length(); i < len; i++) {
			dst = padChar + dst;
		}
		return dst;
	}

	/**
	 * Owns one client socket. Its reader and auto-flushing writer are built in the constructor, so
	 * a failure there throws before the thread starts.
	 */
	protected class MHandler extends Thread {// Handles a connection to a client,
										// runs as a thread
		protected Socket clientSock;
		protected BufferedReader is;
		protected PrintWriter pw;
		protected String clientHostName;
		protected InetAddress clientIP;
		protected String login;
		boolean cleaned = false;
		protected String bindID;
		protected int clientNumber;
		protected String transID;
		boolean connected = false;
		int OPTIONS_SITELICENSE = 1;

		public MHandler(Socket clientSocket, InetAddress clientIP,
				String clientHostName, int clientNumber) throws IOException {
			super.setName("SocketServerSoftClicker: MHandler: " + clientSocket);
			this.clientSock = clientSocket;
			this.clientIP = clientIP;
			this.clientHostName = clientHostName;
			this.clientNumber = clientNumber;
			// Until a join succeeds, transID is the client number and bindID is that number padded
			// to three digits; processJoin may replace both.
			this.transID = "" + clientNumber;
			this.bindID = stringPadLeft("" + clientNumber, "0", 3);


			is = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			pw = new PrintWriter(clientSocket.getOutputStream(), true);

		}

		/**
		 * Reads lines until the peer closes or an error occurs and dispatches on the first
		 * comma-separated token; unrecognised lines are echoed back to the sender. In finally, the
		 * socket is closed, this client's vote is set to 55555 so it no longer counts, and the
		 * averages are sent out again.
		 */
		public void run() {
			try {
				String s;
				while ((s = this.is.readLine()) != null) {
					// join lines carry license and password data, so only the command is logged
					System.out.println("INFO: SoftClicker: received from: "
							+ clientSock + " " + (s.startsWith("PRS_SC_JOIN") ? "PRS_SC_JOIN" : s));
					StringTokenizer st = new StringTokenizer(s, ",");
					String cmd = st.nextToken();

					if (cmd.equals("PRS_SC_NAMES")) {
						processNames(st);
					}
					

					else if (cmd.equals("PRS_SC_GET_QTEXT"))
						processGetQuestionText();
					else if (cmd.equals("PRS_SC_GET_CTEXT"))
						System.out.println("Got PRS_SC_GET_CTEXT - NOT USED");

					else if (cmd.equals("PRS_SC_JOIN")) {
						processJoin(st, s);
					}

					else if (cmd.equals("PRS_SC_ANSWER")) {
						processAnswer(st);
					} else if (cmd.equals("PRS_SC_GET_QUESTION")) {
						processGetQuestion();
					} else if (cmd.equals("PRS_SC_COMPREHENSION")) {
						processComprehension(st);
					}

					else if (cmd.equals("PRS_SC_COMPREHENSION_AVAILABLE")) {
						processIsComprehensionAvailable();
					}

					else
						send(s);

				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				System.out.println("INFO: " + clientSock + " disconnected");
				if (clientSock != null)
					close();
				
				// If this client never registered, the index is -1 and setElementAt throws, which
				// is caught.
				int index = transIDs.indexOf(transID);
				try{
					comprehensionValue.setElementAt("55555", index);
				}
				catch(Exception e){
					//do nothing, item hasn't been set yet
				}
				calculateComprehension();
				
				
			}
		}
		
		/**
		 * Reads the transID, join value and password tokens. A site-license password decodes to a
		 * serial whose last three digits set the seat count, so serial 123456005 allows 5; a join
		 * is refused once the serial's key already holds that many transIDs. Otherwise a password
		 * used by another registered slot is refused. A missing token throws and is caught, so
		 * nothing is sent.
		 */
		private void processJoin(StringTokenizer st, String line){
			try {
				transID = st.nextToken();
				transID = transID.toUpperCase();

				int index = transIDs.indexOf(transID);
				if (index != -1) {
					bindID = bindIDs.elementAt(index);
				}
				String joinValue = st.nextToken();
				String password = st.nextToken();

				keyGenerator.DECODE(password);

				if (keyGenerator.DATAIN_OP == OPTIONS_SITELICENSE) {

					String sn = Long.toString(keyGenerator.DATAIN_SN);
					if (licenseMap.containsKey(sn)) {
						comprehensionValue.add("0");
					}

					else {
						String district = sn;
						long testLicenseSeats = Long.parseLong(district) % 1000;
						if (licenseMap.size(district) >= testLicenseSeats) {
							String m;
							m = "PRS_CONNECT_EXCEEDED_LICENSE";
							send(m);
							return;
						}
						licenseMap.put(district, transID);

						transIDs.add(transID);
						bindIDs.add(bindID);
						comprehensionValue.add("0");
					}

				} else {

					int indexPW = singleLicenses.indexOf(password);
					if (index != -1) {
						if ((indexPW != -1) && (indexPW != index)) {
							String m;
							m = "PRS_CONNECT_INVALID_ID";
							send(m);
							return;
						} else {
							singleLicenses.add(password);
						}

					} else {
						if (indexPW != -1) {
							String m;
							m = "PRS_CONNECT_INVALID_ID";
							send(m);
							return;
						} else {
							transIDs.add(transID);
							bindIDs.add(bindID);
							comprehensionValue.add("0");
							singleLicenses.add(password);
						}

					}
				}

				// the scrambled password follows the fourth comma
				index = line.indexOf(',');

				index = line.indexOf(',', index + 1);
				index = line.indexOf(',', index + 1);
				index = line.indexOf(',', index + 1);

				// Everything after the fourth comma is kept, commas included; with only three
				// commas the fourth search returns -1 and the whole line is decoded.
				String v2 = line.substring(index + 1);

				PasswordScrambler ps = new PasswordScrambler();
				password = ps.decode(v2);

				System.out.println("Client logged in: bindID, host" + bindID
						+ "," + clientHostName);
				// Hands the join to the input handler as a record starting with R followed by
				// bindID, transID, decoded password and join value.
				String msg = "R" + bindID + "," + transID + "," + password
						+ "," + joinValue;
				inputHandlerRf.inputProcessor(msg, outputHandlerRf);

				
				if (virtualClickerListeners != null) {
					for (VirtualClickerListener virtualClickerListener : virtualClickerListeners) {
						String[] connectReturn = virtualClickerListener
								.clickerConnect(Long.toString(keyGenerator.DATAIN_SN));

						// A two-element reply sends its first element, waits 500 ms, starts
						// homework for every clicker, and marks this client connected. A
						// one-element reply sends it and marks the client connected unless it is
						// PRS_CONNECT_NOT_OK. Replies of any other length send nothing.
						if (connectReturn.length == 2) {
							send(connectReturn[0]);
							Utilities.mySleep(500);
							startHomework();
							connected = true;
							calculateComprehension();
						} else if (connectReturn.length == 1) {
							send(connectReturn[0]);
							connected = !connectReturn[0]
									.equalsIgnoreCase("PRS_CONNECT_NOT_OK");
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Only for PowerPoint questions whose text file exists; each line is sent with a 100 ms
		 * pause between lines, and a read error silently stops the stream.
		 */
		private void processGetQuestionText(){
			if (currentQuestion != null && currentQuestion.getQuestionSourceType().isPowerPoint()) {
				File questionText = currentQuestion.getQuestionText();
				if (questionText != null && questionText.exists()) {
					try (BufferedReader br = new BufferedReader(
								new FileReader(
										questionText.getAbsoluteFile()))) {
						String line1 = br.readLine();
						while (line1 != null) {

							Utilities.mySleep(100);

							send("PRS_QUESTION_TEXT," + line1);

							line1 = br.readLine();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		
		/**
		 * If the answer token is missing, the exception is printed and an empty answer is
		 * forwarded. The reply is correct or incorrect only when sendCorrectOrIncorrect allows it,
		 * and received otherwise.
		 */
		private void processAnswer(StringTokenizer st){
			String identifier = st.nextToken();
			System.out.println("INFO: processAnswer -- " + identifier);

			if (!questionStarted && !homeworkStarted) {
				send("PRS_WAIT_FOR_Q," + identifier);
			} else {
				System.out.println("INFO: processAnswer -- question or homework started");

				String answer = "";

				try {
					answer = st.nextToken();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Forwards the answer as a record starting with D, keyed by this client's bindID.
				String msg = "D" + bindID + "," + identifier + "," + answer;
				inputHandlerRf.inputProcessor(msg, outputHandlerRf);
				if (sendCorrectOrIncorrect()) {

					if (checkCorrectAnswer(answer)) {
						
						send("PRS_CORRECT," + identifier);
					} else {

						send("PRS_INCORRECT," + identifier);
					}

				} else {
					send("PRS_RECEIVED," + identifier);
				}
			}
		}
		
		/**
		 * Ignored until a join has set connected. The RadioInfo for this bindID supplies the
		 * clicker and student IDs that listeners receive together with the names.
		 */
		private void processNames(StringTokenizer st){
			if (connected) {
				try {

					String firstName = st.nextToken();
					String lastName = st.nextToken();
					
					RadioInfo ri = inputHandlerRf
							.processName(this.bindID);

					if (virtualClickerListeners != null) {
						for (VirtualClickerListener virtualClickerListener : virtualClickerListeners) {
							
							virtualClickerListener.clickerJoined(
									ri.getResponse().getClickerID(), ri.getResponse()
											.getStudentID(), firstName,
									lastName);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Non-numeric votes are dropped, and so are votes from clients whose transID has no slot.
		 */
		private void processComprehension(StringTokenizer st){
			String value = st.nextToken();
			int index = transIDs.indexOf(transID);
			if (index < 0 || index >= comprehensionValue.size())
				return;
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return;
			}
			comprehensionValue.setElementAt(value, index);

			calculateComprehension();
		}

		/**
		 * Positive votes are summed as up and negative ones as down, each scaled against three
		 * times the number of counted clients. For example, votes 3 and -3 give outOfNum 6, so up
		 * and down are both "50"; with no counted clients both are "0".
		 */
		private void calculateComprehension() {
			String up;
			String down;
			NumberFormat formatter = new DecimalFormat("##");
			double dUp = 0;
			double dDown = 0;
			double numJoins = 0;
			for (String v : comprehensionValue) {
				if (!v.equals("55555")) {
					int value = Integer.parseInt(v);
					if (value > 0)
						dUp += value;
					if (value < 0)
						dDown += value;

					numJoins++;
				}
			}
			
			System.out.println("CalculateComprehension: numJoins =" + numJoins);

			double outOfNum = numJoins * 3;
			if (outOfNum > 0) {
				dUp = dUp / outOfNum * 100;
				dDown = Math.abs(dDown / outOfNum * 100);
				up = formatter.format(dUp);
				down = formatter.format(dDown);

			} else {
				up = formatter.format(0);
				down = formatter.format(0);
			}

			if (virtualClickerListeners != null) {
				for (VirtualClickerListener virtualClickerListener : virtualClickerListeners) {
					virtualClickerListener.comprehension(down, up);

				}
			}
		}
		
		/**
		 * Broadcasts to every clicker, not just the one asking, once for each listener that
		 * reports availability.
		 */
		private void processIsComprehensionAvailable(){
			if (virtualClickerListeners != null) {
				for (VirtualClickerListener virtualClickerListener : virtualClickerListeners) {
					boolean isComprehensionAvailable = virtualClickerListener
							.isComprehensionAvailable();	
						if (isComprehensionAvailable)
							sendToAllClickers("PRS_COMPREHENSION_IS_AVAILABLE");
				}
			}	
			
		}
		
		/**
		 * Both branches broadcast: a running question is resent to every clicker, and with neither
		 * a question nor homework running every clicker is told to stop. During homework nothing
		 * is sent.
		 */
		private void processGetQuestion(){
			if (questionStarted) {
				String imageFileName = currentQuestion.getQuestionImage().getName();
				sendStartQuestion(imageFileName);
			}

			else if (!homeworkStarted) {
				String message = "PRS_STOP_QUESTION";
				sendToAllClickers(message);
			}
		}

		/**
		 * Synchronized and nulls the socket, so a second call only prints the warning.
		 */
		protected synchronized void close() {
			if (clientSock == null) {
				System.out.println("WARNING: close when not open");
			} else {
				try {
					clientSock.close();
					clientSock = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Writes without a line terminator, unlike send.
		 */
		public void put(String message) {
			pw.write(message);
			pw.flush();
		}

		public void send(String message) {
			pw.println(message);
			pw.flush();
			System.out.println("INFO: Sent to Soft Clicker: " + clientSock
					+ "," + message);
		}

	}

	/**
	 * The list is created on the first add and is shared by all instances.
	 */
	public static void addVirtualClickerListener(
			VirtualClickerListener virtualClickerListener) {
		if (virtualClickerListeners == null)
			virtualClickerListeners = new ArrayList<VirtualClickerListener>();
		virtualClickerListeners.add(virtualClickerListener);
	}

	public static void removeVirtualClickerListener(
			VirtualClickerListener virtualClickerListener) {
		if (virtualClickerListeners != null)
			virtualClickerListeners.remove(virtualClickerListener);
	}

	/**
	 * True only when correct answers are loaded and the question is multiple choice, true/false or
	 * yes/no.
	 */
	private boolean sendCorrectOrIncorrect() {
		if (currentAnswers != null && currentAnswers.size() > 0
				&& (currentQuestion.getQuestionType() == QuestionType.MULTIPLE_CHOICE || currentQuestion.getQuestionType() == QuestionType.TRUE_FALSE || currentQuestion.getQuestionType() == QuestionType.YES_NO))
			return true;
		return false;
	}
}
