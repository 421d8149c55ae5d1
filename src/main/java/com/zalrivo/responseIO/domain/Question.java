package com.zalrivo.responseIO.domain;

import com.zalrivo.responseIO.type.ChoiceType;
import com.zalrivo.responseIO.type.QuestionSourceType;
import com.zalrivo.responseIO.type.QuestionTimerType;
import com.zalrivo.responseIO.type.QuestionType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a question
 */
public class Question 
{
    /**
     * name keeps track of the name of this question
     */
    private String name;
    
    /**
     * questionType keeps track of the type of question it is. By default a new Question
     * is a Multiple Choice question.
     */
    private QuestionType questionType = QuestionType.MULTIPLE_CHOICE;
    
    /**
     * choiceType keeps track of what type of choices this type of question holds. By
     * default, a new Question uses letters for its choice type.
     */
    private ChoiceType choiceType = ChoiceType.LETTERS;
    
    /**
     * correctAnswers keeps track of the correct answers for this question.
     * More or less, this is an array of correct letter or words for when the
     * question requires a single or multiple choice answer, and/or when
     * the question requires an answer field in which, like single or multiple
     * choice, a correct answer must be specified.
     */
    private List<String> correctAnswers;
    
    /**
     * numChances keeps track of the number of times a student can
     * enter their response when answering the question.
     */
    private int numChances = 3; // 2 chances to retry after failed attempt
    
    /**
     * The number of possible choices for this question
     */
    private int numChoices = 5;
    
    /**
     * points keeps track of how many points this question is worth.
     */
    private int points = 1;

    /**
     * The image file for the question.
     */
    private File questionImage;

    /**
     * The text file for the question.
     */
    private File questionText;

    /**
     * The source type of the question.
     */
    private QuestionSourceType questionSourceType = QuestionSourceType.UNKNOWN;


    /**
     * Defaults to THIRTY. Both constructors set it again.
     */
    private QuestionTimerType questionTimer = QuestionTimerType.THIRTY;

    /**
     * ANY is the single correct answer that setQuestionType stores for SURVEY questions.
     */
    public static final String NONE = "NONE";
    public static final String ANY = "ANY";

    /**
     * This is the empty constructor. The question type is set to
     * multiple choice, and the number of choices is set to the default
     * of 5 choices. This question also holds 1 point by default.
     */
    public Question()
    {
        // These repeat the field initializers. Keep both sets in sync when changing a default.
        questionType = QuestionType.MULTIPLE_CHOICE;
        choiceType = ChoiceType.LETTERS;
        numChances = 3;
        numChoices = 5;
        points = 1;
        questionTimer = QuestionTimerType.THIRTY;
        questionSourceType = QuestionSourceType.UNKNOWN;
    }

    /**
     * Constructor
     * @param name of question
     */
    public Question(String name)
    {
        questionType = QuestionType.MULTIPLE_CHOICE;
        choiceType = ChoiceType.LETTERS;
        numChances = 3;
        numChoices = 5;
        points = 1;
        questionTimer = QuestionTimerType.THIRTY;
        questionSourceType = QuestionSourceType.UNKNOWN;
        setName(name);
    }

    /**
     * Sets the name of this question
     * @param name this question
     */
    public void setName(String name)
    {
        this.name = name;
    }
    /**
     * Returns the name of this question.
     * @return name of this question
     */
    public String getName()
    {
        return this.name;
    }
    /**
     * Returns the question type.
     * @return Ouestion type.
     */
    public QuestionType getQuestionType()
    {
        return questionType;
    }
    /**
     * Sets the question type.
     * @param questionType is the question type.
     */
    public void setQuestionType(QuestionType questionType)
    {
        this.questionType = questionType;
        // TRUE_FALSE forces 2 choices. Switching to another type later does not restore the
        // earlier count.
        if(questionType == QuestionType.TRUE_FALSE)
        {
            setNumChoices(2);
        }
        // SURVEY replaces any existing correct answers with the single entry ANY.
        if(questionType == QuestionType.SURVEY)
        {
            List<String> correctAnswers = new ArrayList<String>();
            correctAnswers.add(Question.ANY);
            this.setCorrectAnswers(correctAnswers);
        }
    }
    /**
     * Sets the question timer.
     * @param timer is the type of question timer, e.g., THIRTY.
     */
    public void setTimer(QuestionTimerType timer)
    {
        this.questionTimer = timer;
    }
    /**
     * Returns the question timer type.
     * @return the question timer type, e.g., THIRTY.
     */
    public QuestionTimerType getTimer()
    {
        return this.questionTimer;
    }
    /**
     * Returns the question image associated with this question.
     * @return Question image.
     */
    public File getQuestionImage()
    {
        return questionImage;
    }

    /**
     * Sets the question image for this question.
     * @param questionImage is question image associated with this question.
     */
    public void setQuestionImage(File questionImage)
    {
        this.questionImage = questionImage;
    }
    /**
     * Returns the question text associated with this question.
     * @return Question text.
     */
    public File getQuestionText()
    {
        return questionText;
    }

    /**
     * Sets the question text for this question.
     * @param questionText is question text associated with this question.
     */
    public void setQuestionText(File questionText)
    {
        this.questionText = questionText;
    }
    /**
     * Gets the type of question.
     * @return the question source type.
     */
    public QuestionSourceType getQuestionSourceType() 
    {
        return questionSourceType;
    }
    /**
     * Sets the question source type.
     * @param questionSourceType
     */
    public void setQuestionSourceType(QuestionSourceType questionSourceType) 
    {
        this.questionSourceType = questionSourceType;
    }
    /**
     * Returns the question timer.
     * @return the question timer type.
     */
    public QuestionTimerType getQuestionTimer() 
    {
        return questionTimer;
    }
    /**
     * Sets the question timer
     * @param timer
     */
    public void setQuestionTimer(QuestionTimerType timer) 
    {
        this.questionTimer = timer;
    }
    
    /**
     * Sets which answers are the correct one(s) for this question.
     * This will be a list of the actual words or letters that would be the correct
     * answer(s). For example, if this question is type true/false, and the
     * correct answer is true, than this method should be called with the "true" value,
     * or if this question is type multiple choice and the correct answers are A, B, and C,
     * than this method should be called with the list (A, B, C).
     * The given list is copied.
     * @param correctAnswers is the list of correct answers
     */
    public void setCorrectAnswers(List<String> correctAnswers)
    {
        // Copies element by element, so later changes to the caller's list do not affect this
        // question. A null list throws NullPointerException.
        this.correctAnswers = new ArrayList<String>();
        Iterator<String> answersIter = correctAnswers.iterator();
        while(answersIter.hasNext())
        {
            String answer = answersIter.next();
            this.correctAnswers.add(answer);
        }
    }
    /**
     * Adds a single correct answers to an array of correct answers. This is useful
     * for when the correct answers are not all in memory and it is more feasible for
     * this question to add answers as they are found.
     * @param correctAnswer is a correct answer for this question
     */
    public void addCorrectAnswer(String correctAnswer)
    {
        // Creates the list on first use. Until then, getCorrectAnswers returns null.
        if(this.correctAnswers == null)
        {
            this.correctAnswers = new ArrayList<String>();
        }
        this.correctAnswers.add(correctAnswer);
    }
    /**
     * Returns the list of correct answers for this question.
     * @return correct answers.
     */
    public List<String> getCorrectAnswers()
    {
        // Returns the internal list itself, or null if no answers were set.
        return this.correctAnswers;
    }
    /**
     * Returns how many choices that this question has.
     * @return choices of the question.
     */
    public int getNumChoices()
    {
        return this.numChoices;
    }
    /**
     * Sets how many choices that this question has.
     * @param numChoices is the number of the question choices.
     */
    public void setNumChoices(int numChoices)
    {
        this.numChoices = numChoices;
        // While the type is TRUE_FALSE, any requested count is stored as 2. For example,
        // setNumChoices(4) leaves 2.
        if(this.questionType == QuestionType.TRUE_FALSE)
        {
            this.numChoices = 2;
        }
    }
    /**
     * Sets how many chances for this response.
     * @param numChances is the number of clicker chances.
     *
     */
    public void setNumChances(int numChances)
    {
        this.numChances = numChances;
    }
    /**
     * Returns the number of chances for this response.
     * @return the number of chances for this response.
     */
    public int getNumChances()
    {
        return this.numChances;
    }
    /**
     * Sets the number of points for this question.
     * @param points is points associated with this question.
     */
    public void setPoints(int points)
    {
        this.points = points;
    }
    /**
     * Returns the number of points that this question is worth.
     * @return question's points points.
     */
    public int getPoints()
    {
        return this.points;
    }
    /**
     * Returns the choice type of this question, e.g., Letters.
     * @return ChoiceType
     */
    public ChoiceType getChoiceType()
    {
        return this.choiceType;
    }
    /**
     * Sets the choice type of this question, e.g., Letters.
     * @param choiceType of question
     */
    public void setChoiceType(ChoiceType choiceType)
    {
        this.choiceType = choiceType;
    }
    /**
     * The hashCode combines questionType, choiceType, correctAnswers, name,
     * numChances, numChoices and points.
     */
    public int hashCode()
    {
        final int PRIME = 29;
        int result;
        // Enum values are hashed through their toString text.
        result = PRIME*((questionType != null) ? questionType.toString().hashCode() : 0);
        result = PRIME*result + ((choiceType != null) ? choiceType.toString().hashCode() : 0);
        result = PRIME*result + ((correctAnswers != null) ? correctAnswers.hashCode() : 0);
        result = PRIME*result + ((name != null) ? name.hashCode() : 0);
        result = PRIME*result + this.numChances;
        result = PRIME*result + this.numChoices;
        result = PRIME*result + this.points;
        return result;
    }
    /**
     * Two questions are equal if their questionType, choiceType, numChances,
     * numChoices, points, correctAnswers and name are equal.
     */
    public boolean equals(Object object)
    {
        if(this == object)
        {
            return true;
        }
        if(object == null || getClass() != object.getClass())
        {
            return false;
        }
        Question temp = (Question)object;
        if(this.questionType != temp.questionType || this.choiceType != temp.choiceType)
        {
            return false;
        }
        if(this.numChances != temp.numChances)
        {
            return false;
        }
        if(this.numChoices != temp.numChoices)
        {
            return false;
        }
        if(this.points != temp.points)
        {
            return false;
        }
        if(this.correctAnswers != null ? !correctAnswers.equals(temp.correctAnswers) : temp.correctAnswers != null)
        {
            return false;
        }
        if(this.name != null ? !name.equals(temp.name) : temp.name != null)
        {
            return false;
        }
        return true;
    }
}
