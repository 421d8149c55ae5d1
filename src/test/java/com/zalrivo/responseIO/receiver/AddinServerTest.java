/*
 * Tests the add-in socket server that ServerManager starts on port 14555. An Events proxy stands
 * in for the host: it records each call and answers connect, getVersion and stopQuestion from its
 * map. LineClient sockets act as add-ins, sending commands and reading the server's replies. One
 * server, started once, is shared by all tests, so each test waits for the call it needs and skips
 * the others. Commands to the add-ins fail while the server is not running. Once add-ins are
 * registered, each broadcast reaches every one of them in order.
 */
package com.zalrivo.responseIO.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrivo.responseIO.domain.Question;

import java.io.File;
import java.io.InvalidObjectException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The add-in server, as ServerManager starts it, with add-ins played by line clients on
 * 127.0.0.1:14555.
 */
class AddinServerTest
{
    /**
     * Shared across tests, so calls left over from an earlier test may still be queued; await
     * skips past them.
     */
    static final Events events = new Events();
    static final ServerManager serverManager = new ServerManager();

    @BeforeAll
    static void startServer()
    {
        // Before the server starts, each command to the add-ins throws InvalidObjectException
        // instead of being sent.
        for (Executable call : new Executable[] {() -> serverManager.sendChart(new File("chart.png")),
                serverManager::stopPresentation, serverManager::startQuestion, serverManager::endQuestion,
                serverManager::promptInsert, serverManager::activatePPT})
        {
            assertThrows(InvalidObjectException.class, call);
        }
        // The answers are set before the listener is registered and the server started, so the
        // first PRS_HELLO already finds a reply to connect.
        events.answers.put("connect", true);
        events.answers.put("getVersion", "9.87");
        // stopQuestion answers false, which reports that no question was running.
        events.answers.put("stopQuestion", false);
        serverManager.addSocketServerListener(events.listener(SocketServerListener.class));
        assertTrue(serverManager.startServer());
    }

    @Test
    void helloAndVersion() throws Exception
    {
        try (LineClient addin = LineClient.connect(14555))
        {
            addin.send("PRS_HELLO,0");
            addin.send("PRS_GET_VERSION");
            // PRS_HELLO,0 is answered with PRS_READY and then a request for question data, and
            // only after that does the version reply come.
            assertEquals("PRS_READY", addin.next(5000));
            assertEquals("PRS_GET_QUESTION_DATA", addin.next(5000));
            assertEquals("PRS_VERSION,9.87", addin.next(5000));
            // The host's connect is called only once the hello has been answered.
            events.await("connect");
            // a line with no command ends the connection, and the server closes it
            addin.send("");
            long start = System.currentTimeMillis();
            // next returns null at end of stream and also on timeout. The elapsed-time check tells
            // a closed connection apart from a read that waited out the full 5 seconds.
            assertNull(addin.next(5000));
            assertTrue(System.currentTimeMillis() - start < 4000);
        }
    }

    @Test
    void addinCommands() throws Exception
    {
        try (LineClient addin = LineClient.connect(14555))
        {
            // Source 11 is accepted just as 0 is, while source 7 below is refused.
            addin.send("PRS_HELLO,11");
            assertEquals("PRS_READY", addin.next(5000));
            assertEquals("PRS_GET_QUESTION_DATA", addin.next(5000));
            // an unknown source is refused
            addin.send("PRS_HELLO,7");
            assertEquals("PRS_NOT_READY", addin.next(5000));
            // With connect answering false, the host rejects the add-in even though its source is
            // known.
            events.answers.put("connect", false);
            addin.send("PRS_HELLO,0");
            assertEquals("PRS_NOT_READY", addin.next(5000));
            events.answers.put("connect", true);

            addin.send("PRS_INSERT_QUESTION");
            // PRS_INSERT_QUESTION makes the server name a snapshot file. Its path is kept, because
            // the new question is expected to use it as its image.
            String snapshot = addin.await("PRS_SNAPSHOT ").substring("PRS_SNAPSHOT ".length());
            // The fields in order are: name, type code, choices, answer, then points 2, chances 3
            // and timer 01:30 in the sixth to eighth places, and choice type 1 in the eleventh
            // place. The lower-case answer b comes back as [B].
            addin.send("PRS_NEW_QUESTION,\"Capital\",0,4,b,0,2,3,01:30,0,0,1,0");
            Question question = (Question) events.await("newQuestion").args()[0];
            assertEquals("Capital MULTIPLE_CHOICE 4 [B] 2 3 01:30 LETTERS POWERPOINT " + snapshot,
                    question.getName() + " " + question.getQuestionType() + " " + question.getNumChoices() + " "
                    + question.getCorrectAnswers() + " " + question.getPoints() + " " + question.getNumChances() + " "
                    + question.getTimer() + " " + question.getChoiceType() + " " + question.getQuestionSourceType() + " "
                    + question.getQuestionImage());
            addin.send("PRS_SNAPSHOT_DONE");
            // snapshotDone gets the .jpg file and a .txt file with the same name.
            assertEquals("snapshotDone [" + snapshot + ", " + snapshot.replace(".jpg", ".txt") + "]", events.await("snapshotDone").toString());
            addin.send("PRS_SNAPSHOT_INSERT_DONE");
            // PRS_SNAPSHOT_INSERT_DONE also reports snapshotDone, with the same image.
            events.await("snapshotDone [" + snapshot);

            addin.send("PRS_QUESTION_DATA_DONE");
            assertEquals("PRS_READY", addin.next(5000));
            // Finishing the question data is answered with PRS_READY, then a prompt to start the
            // presentation.
            assertEquals("PRS_Start_Presentation", addin.next(5000));
            addin.send("PRS_NO_QUESTION");
            events.await("noQuestion");
            addin.send("PRS_ABORT_QUESTION");
            // An abort asks the host to stop the question, and the add-in gets PRS_CANCEL even
            // though stopQuestion answered false.
            events.await("stopQuestion");
            assertEquals("PRS_CANCEL", addin.next(5000));
            addin.send("PRS_CLOSE_SESSION");
            assertEquals("PRS_OK", addin.next(5000));
            addin.send("PRS_QUIT");
            assertEquals("PRS_OK", addin.next(5000));
            // PRS_QUIT is answered with PRS_OK and is also passed on to the host's quit.
            events.await("quit");
        }
    }

    @Test
    void questionTypesAndCorrectAnswers() throws Exception
    {
        // Each case tests one rule. Blank names get numbered defaults (#1, then #2), and answers
        // are upper-cased. Under MULTIPLE_CHOICE, "ac" is split into one answer per letter.
        // TRUE_FALSE, SHORT_ANSWER and NUMERIC force 2 choices, and numeric answers are split on
        // the bar with the empty tail dropped. "true" and "false" become T and F, and the unknown
        // type 9 falls back to MULTIPLE_CHOICE. Choice type 2 gives NUMBERS, and an unreadable
        // timer gives 01:00.
        String[][] cases = {
                // name, type code, choices, answer, choice type code, timer: what the question gets
                {"\" \"", "0", "5", "ac", "2", "bad", "NewQuestion #1 MULTIPLE_CHOICE 5 [A, C] NUMBERS 01:00"},
                {"\" \"", "1", "5", "true", "1", "00:15", "NewQuestion #2 TRUE_FALSE 2 [T] LETTERS 00:15"},
                {"Q3", "2", "6", "x", "1", "01:00", "Q3 ANSWER_SERIES 6 [X] LETTERS 01:00"},
                {"Q4", "3", "5", "paris", "1", "01:00", "Q4 SHORT_ANSWER 2 [PARIS] LETTERS 01:00"},
                {"Q5", "4", "5", "1|2.5|", "1", "01:00", "Q5 NUMERIC 2 [1, 2.5] LETTERS 01:00"},
                {"Q6", "0", "5", "any", "1", "01:00", "Q6 MULTIPLE_CHOICE 5 [ANY] LETTERS 01:00"},
                {"Q7", "9", "3", "false", "1", "01:00", "Q7 MULTIPLE_CHOICE 3 [F] LETTERS 01:00"}};
        try (LineClient addin = LineClient.connect(14555))
        {
            addin.send("PRS_HELLO,0");
            for (String[] c : cases)
            {
                // The name, type, choices and answer fill the first four fields. Points 1 and
                // chances 3 are fixed, and the timer and choice type go in the eighth and eleventh
                // places.
                addin.send("PRS_NEW_QUESTION," + c[0] + "," + c[1] + "," + c[2] + "," + c[3] + ",0,1,3," + c[5] + ",0,0," + c[4] + ",0");
                Question question = (Question) events.await("newQuestion").args()[0];
                assertEquals(c[6], question.getName() + " " + question.getQuestionType() + " " + question.getNumChoices() + " "
                        + question.getCorrectAnswers() + " " + question.getChoiceType() + " " + question.getTimer());
            }
        }
    }

    @Test
    void commandsToTheAddins() throws Exception
    {
        // Two add-ins are connected at once to show that every command goes to each connected
        // add-in.
        try (LineClient first = LineClient.connect(14555); LineClient second = LineClient.connect(14555))
        {
            // each add-in is registered once the server has answered it
            first.send("PRS_GET_VERSION");
            // Waiting for the version reply makes sure each add-in is registered before the
            // broadcasts below.
            first.await("PRS_VERSION");
            second.send("PRS_GET_VERSION");
            second.await("PRS_VERSION");

            File chart = new File("chart.png");
            serverManager.sendChart(chart);
            serverManager.stopPresentation();
            serverManager.startQuestion();
            serverManager.endQuestion();
            serverManager.promptInsert();
            // activatePPT's PRS_ACTIVATEPP is skipped by LineClient.next, so it is not among the
            // expected lines.
            serverManager.activatePPT();
            for (LineClient addin : new LineClient[] {first, second})
            {
                assertEquals("PRS_CHART_FILE," + chart.getAbsolutePath(), addin.next(5000));
                assertEquals("PRS_STOP_PRESENTATION", addin.next(5000));
                assertEquals("PRS_START_QUESTION", addin.next(5000));
                assertEquals("PRS_QUESTION_DONE", addin.next(5000));
                assertEquals("PRS_PROMPT_INSERT", addin.next(5000));
                // Nothing more may follow within 300 ms after the five commands.
                assertNull(addin.next(300));
            }
        }
    }
}
