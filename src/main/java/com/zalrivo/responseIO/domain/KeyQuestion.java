package com.zalrivo.responseIO.domain;

/**
 * KeyQuestion is one question of a Key: the number of the question, the
 * question itself, and whether it is excluded from the test.
 * 
 * @see com.zalrivo.responseIO.domain.Key Key
 */
public class KeyQuestion
{
    private int questionNumber;
    private Question question;
    private boolean excluded;

    /**
     * Creates a new KeyQuestion.
     * 
     * @param questionNumber the number of the question in the Key
     * @param question the question
     * @param excluded true if the question is left out of the test
     */
    public KeyQuestion(int questionNumber, Question question, boolean excluded)
    {
        this.questionNumber = questionNumber;
        this.question = question;
        this.excluded = excluded;
    }

    public int getQuestionNumber()
    {
        return questionNumber;
    }

    public Question getQuestion()
    {
        return question;
    }

    public boolean getExcluded()
    {
        return excluded;
    }
}
