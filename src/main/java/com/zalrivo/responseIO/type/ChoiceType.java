package com.zalrivo.responseIO.type;

/**
 * Choice Type
 * 
 * LETTERS = choices A, B, C, ...
 * NUMBERS = choices 1, 2, 3, ...
 *
 */
public enum ChoiceType 
{
	LETTERS,
	NUMBERS;

	/**
	 * Are the choices letters?
	 * @return boolean
	 */
	public boolean isLetters()
	{
		return equals( LETTERS );
	}
}
