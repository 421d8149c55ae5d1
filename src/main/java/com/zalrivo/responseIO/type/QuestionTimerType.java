package com.zalrivo.responseIO.type;

/**
 * Question Timer Type
 * 
 *
 */
public enum QuestionTimerType 
{
	/**
	 * Each string must be exactly "MM:SS", because getMinutes() and getSeconds() read fixed
	 * character positions.
	 */
	FIFTEEN("00:15"),
	HALF("00:30"),
	FORTYFIVE("00:45"),
	ONE("01:00"),
	SEVENTYFIVE("01:15"),
	ONEHALF("01:30"),
	TWO("02:00"),
	TWOHALF("02:30"),
	THREE("03:00"),
	FOUR("04:00"),
	FIVE("05:00"),
	TEN("10:00"),
	FIFETEEN("15:00"),
	TWENTY("20:00"),
	TWENTYFIVE("25:00"),
	THIRTY("30:00"),
	FORTY("40:00"),
	FIFTY("50:00"),
	/**
	 * This holds 59:59, so getMinutes() returns 59, not 60.
	 */
	SIXTY("59:59");
	
	private final String myName;
	
	QuestionTimerType( String s )
	{
		myName = s;
	}
	
	/**
	 * Returns the default question time.
	 * @return
	 */
	public static QuestionTimerType getDefaultQuestionTime()
	{
		// The default is 45 seconds.
		return QuestionTimerType.FORTYFIVE;
	}
	
	/**
	 * Minutes assumed to be first two of the string.
	 * @return
	 */
	public int getMinutes()
	{
		// The first two characters give the minutes, e.g. "01:15" gives 1.
		return Integer.valueOf( this.myName.substring( 0, 2 ) );
	}
	
	/**
	 * seconds assumed to be last two of the string.
	 * @return
	 */
	public int getSeconds()
	{
		// The characters after the colon give the seconds, e.g. "01:15" gives 15.
		return Integer.valueOf( this.myName.substring( 3, 5 ) );
	}
	
	
	@Override
	public String toString()
	{
		return myName;
	}
	
	/**
	 * used to get back the enum type of a string
	 * 
	 * @param name
	 * @return
	 */
	public static QuestionTimerType myValueOf( String name )
	{
		// This matches the "MM:SS" text, not the constant name. Input such as "ONE", or null,
		// matches nothing and gets ONE.
		for( QuestionTimerType questionTimeType: QuestionTimerType.values() )
		{
			if( questionTimeType.toString().equals( name ) )
			{
				return questionTimeType;
			}
		}
		
		// nothing matched, fall back to one minute
		return QuestionTimerType.ONE;
	}

}
