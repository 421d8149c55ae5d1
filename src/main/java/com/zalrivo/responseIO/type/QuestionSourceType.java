package com.zalrivo.responseIO.type;

/**
 * Question Source Type
 * 
 * UNKNOWN = not known
 * POWERPOINT = the PowerPoint add-in
 * WORKSPACE = the web add-in
 *
 */
public enum QuestionSourceType 
{
	UNKNOWN,
	POWERPOINT,
	WORKSPACE;

	/**
	 * Does the question come from PowerPoint?
	 * @return boolean
	 */
	public boolean isPowerPoint()
	{
		return equals( POWERPOINT );
	}
}
