/*
 * The kinds of question a Question can have, as add-ins choose them.
 */
package com.zalrivo.responseIO.type;

/**
 * Question Type
 *
 */
public enum QuestionType 
{
	MULTIPLE_CHOICE,
	TRUE_FALSE,
	ANSWER_SERIES,
	SHORT_ANSWER,
	NUMERIC,
	YES_NO,
	PERFORMANCE,
	SURVEY;
}
