package com.zalrivo.responseIO.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AnswerKey is the database object that holds a series of Keys for a particular
 * topic (ex. Chapter 1). AnswerKey maintains the following information:
 * <ol>
 * <li>Answer Key Name (ex. Chapter 1)
 * <li>Answer Key Data (ex. Question 1: A, Question 2: B, etc.)
 * </ol>
 * 
 * @see com.zalrivo.responseIO.domain.Key Key
 */
public class AnswerKey
{
    /**
     * String NAME the identifier (ex. Chapter 1) for the Answer Key.
     */
    private String NAME = null;
    /**
     * List KEYS the list of keys/columns (ex. 1, 2, 3, etc.) for the Answer
     * Key.
     * 
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    private List KEYS = new ArrayList();

    /**
     * Name of Key the identifier (ex. Chapter 1) for the Answer Key
     */
    public static final String PROPERTY_NAME = "name";

    /**
     * Leaves NAME null and KEYS empty.
     */
    public AnswerKey()
    {
    }

    /**
     * Creates a new AnswerKey object based on the given name.
     * 
     * @param KEY_NAME The name of the AnswerKey (ex. Chapter 1, Final Review, etc.)
     */
    public AnswerKey(String KEY_NAME)
    {
        super();
        NAME = KEY_NAME;
    }

    /**
     * Gets the name identifier for the AnswerKey
     * 
     * @return The AnswerKey Name
     */
    public String getName()
    {
        return NAME;
    }

    /**
     * Sets the name identifier for the AnswerKey
     * 
     * @param key_name the new AnswerKey name
     */
    public void setName(String key_name)
    {
        NAME = key_name;
    }

    /**
     * Appends the submitted Key to the KEYS list
     * 
     * @param key the Key that will be added to the list of keys for the
     *        AnswerKey
     * 
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    public void addKey(Key key)
    {
        // The list is created again if addKeys has set it to null.
        if (KEYS == null)
        {
            KEYS = new ArrayList();
        }
        KEYS.add(key);
    }

    /**
     * Sets the KEYS list.
     * 
     * @param keys the list of Keys that will be set to the list of keys for the
     *        AnswerKey
     */
    public void addKeys(List keys)
    {
        // Stores the caller's list itself, replacing any earlier keys. Later changes to that list
        // show up here, and the reverse is also true.
        KEYS = keys;
    }

    /**
     * Retrieves the Key from the KEYS list with the submitted name.
     * 
     * @param key_name the name of the Key that will be returned.
     * @return the Key with the submitted name.
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    public Key getKey(String key_name)
    {
        Key key = null;
        Key key_item = null;

        Iterator iterator = KEYS.iterator();

        /**
         * Search for the given key
         */
        while (iterator.hasNext())
        {
            key_item = (Key) iterator.next();
            // Matching ignores case and the first match wins. A null key_name never matches. A
            // stored Key with a null name throws. Returns null when nothing matches.
            if (key_item.getName().equalsIgnoreCase(key_name))
            {
                key = key_item;
                break;
            }
        }

        return key;
    }

    /**
     * Returns the KEYS list
     * 
     * @return the KEYS list
     */
    public List getKeys()
    {
        return KEYS;
    }

    /**
     * Returns the largest Key based on the number of questions.
     * 
     * @return the largest Key.
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    public Key getMostQuestionsKey()
    {
        Key max_questionKey = null;
        Key key_item = null;

        Iterator iterator = KEYS.iterator();

        /**
         * Search for the key with the most questions
         */
        while (iterator.hasNext())
        {
            key_item = (Key) iterator.next();

            // The strict less-than keeps the earliest key on a tie. For example, counts 3, 5, 5
            // return the second key. An empty list returns null.
            if (max_questionKey == null
                    || max_questionKey.getNumberOfQuestions() < key_item
                            .getNumberOfQuestions())
            {
                max_questionKey = key_item;
            }
        }

        return max_questionKey;
    }

    /**
     * Removes the key from the KEYS list.
     * 
     * @param key the key that will be removed.
     * 
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    public boolean removeKey(Key key)
    {
        // Removal goes through Key.equals, which matches the first key with the same name and questions.
        return KEYS.remove(key);
    }

    /**
     * Returns the number of Keys in the KEYS list.
     * 
     * @return the number of Keys in the KEYS list.
     * 
     * @see com.zalrivo.responseIO.domain.Key Key
     */
    public int getNumKeys()
    {
        return KEYS.size();
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final AnswerKey answerKey = (AnswerKey) o;

        if (KEYS != null ? !KEYS.equals(answerKey.KEYS)
                : answerKey.KEYS != null)
            return false;
        if (NAME != null ? !NAME.equals(answerKey.NAME)
                : answerKey.NAME != null)
            return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (NAME != null ? NAME.hashCode() : 0);
        result = 31 * result + (KEYS != null ? KEYS.hashCode() : 0);
        return result;
    }

    public String toString()
    {
        return getName();
    }
}
