/*
 * Runs a VirtualReceiverManager end to end over its line port and its image server. The tests run
 * in a fixed order and share one manager, two connected clients and one question image through
 * static fields, so each test starts where the previous one stopped. Setup checks that the
 * classroom calls fail before the port opens, loads scripted listener answers into Events, opens
 * the port and connects both clients. The ordered tests then walk a class session: joining,
 * questions, answer checks by type, homework and answer keys, comprehension, and closing. The two
 * unordered tests check the scrambler and the range checker on their own.
 */
package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrivo.responseIO.domain.AnswerKey;
import com.zalrivo.responseIO.domain.Key;
import com.zalrivo.responseIO.domain.KeyQuestion;
import com.zalrivo.responseIO.domain.Question;
import com.zalrivo.responseIO.domain.Response;
import com.zalrivo.responseIO.type.ChoiceType;
import com.zalrivo.responseIO.type.QuestionSourceType;
import com.zalrivo.responseIO.type.QuestionType;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;

/**
 * The virtual receiver, opened once: virtual clickers are line clients on 127.0.0.1:14557 and the
 * question images are fetched from 127.0.0.1:15555.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VirtualReceiverTest
{
    /**
     * Both listeners from setup report here. Its answers map, keyed by listener method name,
     * supplies their return values, and await hands back a recorded call looked up by a leading
     * piece of its text.
     */
    static final Events events = new Events();
    static final PasswordScrambler scrambler = new PasswordScrambler();
    /**
     * These are kept so that restoreStreams can put the original console streams back, whatever
     * the receiver code sets while the tests run.
     */
    static PrintStream out, err;
    static VirtualReceiverManager manager;
    static LineClient first, second;
    /**
     * The image is created by questionAndAnswers and then reused by the later ordered tests and by
     * restoreStreams.
     */
    static File image;

    @BeforeAll
    static void openPort() throws Exception
    {
        out = System.out;
        err = System.err;
        // With the home directory pointed at a fresh temporary directory, files written under it
        // during the run go there.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        manager = new VirtualReceiverManager(new IdentifyReceiver().scanVirtualPort("127.0.0.1"));
        // Each of these calls must throw InvalidObjectException while no port is open, and
        // closePort returns false because nothing is open yet.
        for (Executable call : new Executable[] {manager::startClass, manager::endClass, manager::endQuestion,
                manager::pauseQuestion, manager::resumeQuestion, manager::startHomework, manager::endHomework,
                () -> manager.startQuestion(new Question(), 1), () -> manager.startSMA(new AnswerKey()),
                () -> manager.sendTimerInformation("1"), () -> manager.sendCPSAutoSendOn("1"), () -> manager.sendCPSMaskOn("1")})
        {
            assertThrows(InvalidObjectException.class, call);
        }
        assertFalse(manager.closePort());
        // The value returned by clickerConnect is the reply line sent to the joining client, as
        // joinUnderTheSingleLicenceRule checks. Answering true to isComprehensionAvailable leads
        // to the availability broadcast in comprehension.
        events.answers.put("clickerConnect", new String[] {"PRS_CONNECT_OK,testClass"});
        events.answers.put("isComprehensionAvailable", true);
        manager.addReceiverListener(events.listener(ReceiverListener.class));
        // This listener is registered on the class rather than on the manager instance.
        VirtualReceiverManager.addVirtualClickerListener(events.listener(VirtualClickerListener.class));
        assertTrue(manager.openPort());
        first = LineClient.connect(14557);
        second = LineClient.connect(14557);
    }

    @AfterAll
    static void restoreStreams()
    {
        System.setOut(out);
        System.setErr(err);
        new File(System.getProperty("java.io.tmpdir"), image.getName()).delete();
    }

    /**
     * The line holds the id, a fixed field of 12, the licence key and the scrambled password. The
     * scrambled form contains no comma, so it stays a single field.
     */
    static String join(String id, String licenceKey, String password)
    {
        return "PRS_SC_JOIN," + id + ",12," + licenceKey + "," + scrambler.encode(password);
    }

    @Test
    @Order(1)
    void joinUnderTheSingleLicenceRule() throws Exception
    {
        // asking for the question text before any question leaves the connection up
        first.send("PRS_SC_GET_QTEXT");
        // The id part after the prefix and the password both come back upper-cased (a1 becomes A1,
        // ann123 becomes ANN123), and the join is given bindId 001.
        first.send(join("v1:a1", "KEY-A", "ann123"));
        assertEquals("clickerJoined [ bindId: 001 ClickerId: A1 StudentID: ANN123 Response: null ClickerType: VPRS_DESKTOP]",
                events.await("clickerJoined").toString());
        assertEquals("clickerConnect [0]", events.await("clickerConnect").toString());
        assertEquals("PRS_CONNECT_OK,testClass", first.next(5000));

        // A second clicker that offers a licence key already in use is refused, but its connection
        // stays open, so it can retry with another key.
        second.send(join("v1:b2", "KEY-A", "bob456"));
        assertEquals("PRS_CONNECT_INVALID_ID", second.next(5000));
        second.send(join("v1:b2", "KEY-B", "bob456"));
        assertEquals("PRS_CONNECT_OK,testClass", second.next(5000));

        // The names line for a clicker that has already joined reports another clickerJoined, this
        // time carrying the first and last name.
        first.send("PRS_SC_NAMES,Ann,Lee");
        assertEquals("clickerJoined [A1, ANN123, Ann, Lee]", events.await("clickerJoined [A1").toString());
    }

    @Test
    @Order(2)
    void questionAndAnswers() throws Exception
    {
        image = new File(Files.createTempDirectory("images").toFile(), "question" + System.nanoTime() + ".jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
        Question question = new Question("Q1");
        question.setQuestionImage(image);
        question.addCorrectAnswer("B");
        manager.startQuestion(question, 1);
        // In the start line, the fourth comma field (index 3) is the type code that
        // correctAnswerCheckByQuestionType reads; for this multiple-choice question it is 0.
        String start = "PRS_START_QUESTION," + image.getName() + ",0,0,3,5,1";
        assertEquals(start, first.next(5000));
        assertEquals(start, second.next(5000));
        // The image is served over HTTP under its file name.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new URL("http://127.0.0.1:15555/" + image.getName()).openStream().readAllBytes());

        // The lower-case b is marked correct against B. The Response keeps the content as it was
        // sent.
        first.send("PRS_SC_ANSWER,1,b");
        assertEquals("PRS_CORRECT,1", first.next(5000));
        Response response = (Response) events.await("responseReceived").args()[0];
        assertEquals("A1 ANN123 b 1", response.getClickerID() + " " + response.getStudentID() + " "
                + response.getContent() + " " + response.getQuestionNumber());
        first.send("PRS_SC_ANSWER,1,C");
        assertEquals("PRS_INCORRECT,1", first.next(5000));

        // While the question is paused, an answer gets a wait reply that carries the question
        // number.
        manager.pauseQuestion();
        first.send("PRS_SC_ANSWER,1,B");
        assertEquals("PRS_WAIT_FOR_Q,1", first.next(5000));
        manager.resumeQuestion();
        // After resume, the first client's request for the question is answered with the start
        // line on both clients.
        first.send("PRS_SC_GET_QUESTION");
        assertEquals(start, first.next(5000));
        assertEquals(start, second.next(5000));

        File text = new File(image.getParentFile(), "question.txt");
        Files.write(text.toPath(), List.of("What is", "the capital?"));
        question = new Question("Q2");
        question.setQuestionType(QuestionType.SHORT_ANSWER);
        question.addCorrectAnswer("PARIS");
        question.setQuestionSourceType(QuestionSourceType.POWERPOINT);
        question.setQuestionImage(image);
        question.setQuestionText(text);
        manager.startQuestion(question, 2);
        start = "PRS_START_QUESTION," + image.getName() + ",2,12,3,5,1";
        assertEquals(start, first.next(5000));
        assertEquals(start, second.next(5000));
        // Each line of the question text file arrives as its own PRS_QUESTION_TEXT line.
        first.send("PRS_SC_GET_QTEXT");
        assertEquals("PRS_QUESTION_TEXT,What is", first.next(5000));
        assertEquals("PRS_QUESTION_TEXT,the capital?", first.next(5000));
        // A short answer that matches the correct answer is only acknowledged as received, not
        // marked correct.
        first.send("PRS_SC_ANSWER,2,PARIS");
        assertEquals("PRS_RECEIVED,2", first.next(5000));

        // After the question ends, answers get a wait reply. The second client's request brings a
        // stop line to both clients again, which is why each client reads two stop lines.
        manager.endQuestion();
        assertEquals("PRS_STOP_QUESTION", first.next(5000));
        first.send("PRS_SC_ANSWER,2,PARIS");
        assertEquals("PRS_WAIT_FOR_Q,2", first.next(5000));
        second.send("PRS_SC_GET_QUESTION");
        assertEquals("PRS_STOP_QUESTION", second.next(5000));
        assertEquals("PRS_STOP_QUESTION", first.next(5000));
        assertEquals("PRS_STOP_QUESTION", second.next(5000));
    }

    @Test
    @Order(3)
    void correctAnswerCheckByQuestionType() throws Exception
    {
        // The checks differ by type. A single A is incorrect against correct answers A and C.
        // TRUE_FALSE matches case-sensitively, but YES_NO accepts y for Y. A NUMERIC answer, and
        // any answer when no correct answers are set, is only received.
        String[][] cases = {
                // type, correct answers, answer, reply, type code sent to the clickers
                {"MULTIPLE_CHOICE", "A C", "A", "PRS_INCORRECT", "0"},
                {"TRUE_FALSE", "T", "T", "PRS_CORRECT", "11"},
                {"TRUE_FALSE", "T", "t", "PRS_INCORRECT", "11"},
                {"YES_NO", "Y", "y", "PRS_CORRECT", "14"},
                {"NUMERIC", "1 5", "3", "PRS_RECEIVED", "1"},
                {"MULTIPLE_CHOICE", "", "A", "PRS_RECEIVED", "0"}};
        for (String[] c : cases)
        {
            Question question = new Question(c[0]);
            question.setQuestionImage(image);
            question.setQuestionType(QuestionType.valueOf(c[0]));
            question.setCorrectAnswers(c[1].isEmpty() ? List.of() : List.of(c[1].split(" ")));
            manager.startQuestion(question, 3);
            // await skips earlier lines until the start line. The second client's start lines go
            // unread here and are skipped later by its await for the stop line.
            assertEquals(c[4], first.await("PRS_START_QUESTION").split(",")[3], c[0]);
            first.send("PRS_SC_ANSWER,3," + c[2]);
            assertEquals(c[3] + ",3", first.next(5000), String.join(" ", c));
        }
        manager.endQuestion();
        first.await("PRS_STOP_QUESTION");
        second.await("PRS_STOP_QUESTION");
    }

    @Test
    @Order(4)
    void homeworkAnswerKeyAndClassMessages() throws Exception
    {
        // Homework answers are acknowledged with the question number sent.
        manager.startHomework();
        assertEquals("PRS_START_HOMEWORK", second.next(5000));
        second.send("PRS_SC_ANSWER,4,D");
        assertEquals("PRS_RECEIVED,4", second.next(5000));
        manager.endHomework();
        assertEquals("PRS_END_HOMEWORK", second.next(5000));

        Question numbers = new Question("N");
        numbers.setChoiceType(ChoiceType.NUMBERS);
        Key version1 = new Key();
        version1.setName("Version1");
        version1.addKeyQuestion(new KeyQuestion(1, new Question("L"), false));
        version1.addKeyQuestion(new KeyQuestion(2, numbers, true));
        Key version2 = new Key();
        version2.setName("Version2");
        version2.addKeyQuestion(new KeyQuestion(1, numbers, false));
        AnswerKey answerKey = new AnswerKey("Chapter 1");
        answerKey.addKey(version1);
        answerKey.addKey(version2);
        manager.startSMA(answerKey);
        // The answer key arrives as a count of keys, then each key's name and question count, then
        // one data line per question. Plain, NUMBERS with flag true, and NUMBERS with flag false
        // give 0, 99 and 1.
        for (String line : new String[] {"PRS_CPS_SMA_TEST_DATA_START,2", "PRS_CPS_SMA_TEST,Version1,2", "PRS_CPS_SMA_TEST_DATA,0",
                "PRS_CPS_SMA_TEST_DATA,99", "PRS_CPS_SMA_TEST,Version2,1", "PRS_CPS_SMA_TEST_DATA,1", "PRS_CPS_SMA_TEST_DATA_END"})
        {
            assertEquals(line, second.next(5000));
        }

        manager.sendTimerInformation("01:30");
        assertEquals("PRS_TIMER_INFO,01:30", second.next(5000));
        manager.sendCPSAutoSendOn("1");
        assertEquals("PRS_CPS_AUTOSEND,1", second.next(5000));
        manager.sendCPSMaskOn("0");
        assertEquals("PRS_CPS_MASK,0", second.next(5000));
        // startClass sends nothing to the second client within 300 ms. The first client's await
        // then skips the lines that built up on it since the homework started.
        manager.startClass();
        assertNull(second.next(300));
        first.await("PRS_CPS_MASK,0");
    }

    @Test
    @Order(5)
    void comprehension() throws Exception
    {
        // The listener gets the down percentage first and the up percentage second, so a single +2
        // gives 0 and 33.
        first.send("PRS_SC_COMPREHENSION,2");
        assertEquals("comprehension [0, 33]", events.await("comprehension").toString());
        second.send("PRS_SC_COMPREHENSION,-1");
        // one clicker up 2 and one down 1, out of 3 each: 33% and 17%
        assertEquals("comprehension [17, 33]", events.await("comprehension").toString());
        // Because isComprehensionAvailable is scripted to return true, one client's request is
        // answered on every connected client.
        second.send("PRS_SC_COMPREHENSION_AVAILABLE");
        assertEquals("PRS_COMPREHENSION_IS_AVAILABLE", first.next(5000));
        assertEquals("PRS_COMPREHENSION_IS_AVAILABLE", second.next(5000));
    }

    @Test
    @Order(6)
    void endClassAndClosePort() throws Exception
    {
        // Ending the class sends PRS_END_CLASS to both clients, and after it nothing more reaches
        // the first client.
        manager.endClass();
        assertEquals("PRS_END_CLASS", first.next(5000));
        assertEquals("PRS_END_CLASS", second.next(5000));
        assertNull(first.next(5000));
        assertTrue(manager.closePort());
        // the listening socket is released once the accept thread has woken
        assertThrows(ConnectException.class, () -> {
            for (int i = 0; i < 50; i++)
            {
                new Socket("127.0.0.1", 14557).close();
                Thread.sleep(100);
            }
        });
        // The image server still serves the image after the line port has closed.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, new URL("http://127.0.0.1:15555/" + image.getName()).openStream().readAllBytes());
        assertFalse(manager.isPortOpen());
    }

    @Test
    void passwordScramblerRoundTrip()
    {
        // Decoding upper-cases the password and pads it with spaces to 12 characters: ANN123 plus
        // 6 spaces. Input that is too short decodes to Invalid.
        String scrambled = scrambler.encode("Ann123");
        assertFalse(scrambled.contains(","));
        assertEquals("ANN123      ", scrambler.decode(scrambled));
        assertEquals("Invalid", scrambler.decode("short"));
    }

    @Test
    void numericRangeChecker()
    {
        // The upper bound is inclusive: 5 is in range and 5.5 is not. A lower bound written as 1,5
        // with an empty upper bound accepts 1.5.
        assertTrue(new NumericRangeChecker("1", "5").isInRange("5"));
        assertFalse(new NumericRangeChecker("1", "5").isInRange("5.5"));
        assertTrue(new NumericRangeChecker("1,5", "").isInRange("1.5"));
        NumericRangeChecker exclusive = new NumericRangeChecker(1, 5);
        // Setting the scope to 1 makes the upper bound exclusive, so 5 falls outside. An
        // unparsable lower bound rejects everything.
        exclusive.setScope(1);
        assertFalse(exclusive.isInRange("5"));
        assertFalse(new NumericRangeChecker("x", "5").isInRange("3"));
        assertFalse(new NumericRangeChecker("x", "").isInRange("3"));
    }
}
