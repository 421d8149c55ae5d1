package com.zalrivo.responseIO.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Key is a column of answers (potentially for a worksheet, test, etc.) in the
 * Answer Key. Key maintains the following information:
 * <ol>
 * <li>Key Name (ex. Version 1 or Number 2)
 * <li>Question Data (ex. column version 1: question 1: A, question 2: B, etc.)
 * </ol>
 * 
 * @see com.zalrivo.responseIO.domain.KeyQuestion KeyQuestion
 */
public class Key
{
    /**
     * String NAME the identifier (ex. Version 1 or Number 2) for the Key.
     */
    private String NAME = "";
    /**
     * List QUESTIONS a list of KeyQuestions objects. Each KeyQuestion holds the
     * number of the question and the question itself.
     * 
     * @see com.zalrivo.responseIO.domain.KeyQuestion KeyQuestion
     */
    private List QUESTIONS = null;

    /**
     * Name of Key the identifier (ex. Version 1 or Number 2) for the Key.
     */
    public static final String PROPERTY_NAME = "name";

    /**
     * Constructs a new Key object.
     */
    public Key()
    {
        // QUESTIONS is set here and no method assigns it again, so it is never null.
        super();
        QUESTIONS = new ArrayList();
    }

    /**
     * Appends the submitted KeyQuestion to the QUESTIONS list.
     * 
     * @param key_question the KeyQuestion that will be added to the Key
     * 
     * @see com.zalrivo.responseIO.domain.KeyQuestion KeyQuestion
     */
    public void addKeyQuestion(KeyQuestion key_question)
    {
        QUESTIONS.add(key_question);
    }

    /**
     * Returns the correct Question based on the question number
     * 
     * @param questionnumber the number of the question that will be returned.
     * 
     * @return the correct Question
     * 
     * @see com.zalrivo.responseIO.domain.Question Question
     */
    public Question getQuestion(int questionnumber)
    {
        KeyQuestion keyquestion_item = null;
        Iterator keyquestionsIter = QUESTIONS.iterator();

        while (keyquestionsIter.hasNext())
        {
            keyquestion_item = (KeyQuestion) keyquestionsIter.next();
            // Returns the first KeyQuestion with that number. If none matches, a fresh default
            // Question is returned instead of null.
            if (keyquestion_item.getQuestionNumber() == questionnumber)
            {
                return keyquestion_item.getQuestion();
            }
        }

        return new Question();

    }

    /**
     * Returns the list of keyquestions
     * 
     * @return the list of keyquestions.
     */
    public List getKeyQuestions()
    {
        return QUESTIONS;
    }

    /**
     * Returns the number of KeyQuestions in the QUESTIONS List
     * 
     * @return the number of KeyQuestions.
     * 
     * @see com.zalrivo.responseIO.domain.KeyQuestion KeyQuestion
     */
    public int getNumberOfQuestions()
    {
        return QUESTIONS.size();
    }

    /**
     * Removes the given keyquestion from the QUESTIONS list
     * 
     * @param keyquestion the keyquestion that will be removed from the
     *        QUESTIONS list
     * 
     * @see com.zalrivo.responseIO.domain.KeyQuestion KeyQuestion
     */
    public void removeKeyQuestion(KeyQuestion keyquestion)
    {
        // Uses KeyQuestion.equals to find the entry. Nothing happens if it is absent.
        QUESTIONS.remove(keyquestion);
    }

    /**
     * Sets the name identifier for the Key.
     *  
     */
    public void setName(String key_name)
    {
        NAME = key_name;
    }

    /**
     * Retrieves the name identifier for the Key.
     */
    public String getName()
    {
        return NAME;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final Key key = (Key) o;

        if (QUESTIONS != null ? !QUESTIONS.equals(key.QUESTIONS)
                : key.QUESTIONS != null)
            return false;
        if (NAME != null ? !NAME.equals(key.NAME) : key.NAME != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (NAME != null ? NAME.hashCode() : 0);
        result = 31 * result + (QUESTIONS != null ? QUESTIONS.hashCode() : 0);
        return result;
    }

    public String toString()
    {
        return getName();
    }
}
