/*
 * Unit tests of the domain rules, built from plain objects with no server or port. They cover how
 * a question's type limits its choice count and correct answers, and how an answer key picks its
 * largest key. They also cover what makes two responses and radio infos equal, and how a question
 * timer is read from text.
 */
package com.zalrivo.responseIO.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zalrivo.responseIO.type.QuestionTimerType;
import com.zalrivo.responseIO.type.QuestionType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of questions, answer keys and question timers that the add-in and virtual clicker
 * jobs rest on.
 */
class QuestionRulesTest
{
    @Test
    void trueFalseAndSurveyQuestions()
    {
        Question question = new Question("Q");
        question.setCorrectAnswers(List.of("A"));
        question.setQuestionType(QuestionType.TRUE_FALSE);
        question.setNumChoices(4);
        // A true/false question keeps two choices whatever count is set.
        assertEquals(2, question.getNumChoices());
        question.setQuestionType(QuestionType.SURVEY);
        question.setNumChoices(4);
        // SURVEY leaves the count of 4 as set, and it replaces the earlier correct answer "A" with
        // the ANY marker.
        assertEquals(4, question.getNumChoices());
        assertEquals(List.of(Question.ANY), question.getCorrectAnswers());
    }

    @Test
    void mostQuestionsKeyKeepsTheEarliestOnATie()
    {
        AnswerKey answerKey = new AnswerKey("Chapter 1");
        answerKey.addKeys(new ArrayList<Key>());
        // With an empty list of keys there is no largest key, so the result is null.
        assertNull(answerKey.getMostQuestionsKey());
        Key[] keys = {new Key(), new Key(), new Key()};
        int[] counts = {3, 5, 5};
        for (int i = 0; i < keys.length; i++)
        {
            for (int n = 1; n <= counts[i]; n++)
            {
                keys[i].addKeyQuestion(new KeyQuestion(n, new Question(), false));
            }
            answerKey.addKey(keys[i]);
        }
        // With counts 3, 5 and 5 the second key wins, because the third only ties it and does not
        // replace it.
        assertSame(keys[1], answerKey.getMostQuestionsKey());
    }

    @Test
    void responsesEqualByClickerTimeAndPort()
    {
        PortInfo port = new PortInfo("COM3");
        Response[] responses = {new Response(), new Response()};
        for (Response response : responses)
        {
            response.setClickerID("107");
            response.setPortInfo(port);
        }
        responses[1].setContent("B");
        // The two responses differ in content, yet equality and hash code still hold; only
        // changing the clicker id below breaks it.
        assertEquals(responses[0], responses[1]);
        assertEquals(responses[0].hashCode(), responses[1].hashCode());
        assertEquals(new RadioInfo("001", responses[0]), new RadioInfo("001", responses[1]));
        responses[1].setClickerID("108");
        assertNotEquals(responses[0], responses[1]);
        // An unset response time reads as an empty string, not null.
        assertEquals("", responses[0].getResponseTime());
    }

    @Test
    void questionTimerFromItsText()
    {
        QuestionTimerType timer = QuestionTimerType.myValueOf("01:15");
        // "01:15" is 1 minute and 15 seconds, which is 75 seconds in all and gives SEVENTYFIVE.
        assertSame(QuestionTimerType.SEVENTYFIVE, timer);
        assertEquals(75, timer.getMinutes() * 60 + timer.getSeconds());
        assertSame(QuestionTimerType.ONE, QuestionTimerType.myValueOf("ONE"));
        // Both the constant's own name and null give ONE.
        assertSame(QuestionTimerType.ONE, QuestionTimerType.myValueOf(null));
    }
}
