package com.zalrivo.responseIO.receiver;

import java.io.Serializable;

/**
 * 
 * This class is used to check if a data value is in a range of values
 * 	if high = "" && low = ! "" high = low
 * 
 * 
 */

class NumericRangeChecker
implements Serializable
{
	static private final int INCLUSIVE = 0;
	static private final int EXCLUSIVE = 1;
	
	private Double lowNumber;
	private Double highNumber;
	
	private int    scope = INCLUSIVE;
	
	private double number2Check;
	private boolean number2CheckSet = false; 
	
	// Number Check Constructors
	public NumericRangeChecker(String low, String high)
	{
		// Replace any commas with periods, should fail if non-numeric characters exist
		String s1 = low.replaceAll(",", "\\."); 
		String s2 = high.replaceAll(",", "\\.");
		
		try
		{ lowNumber = new Double(s1); }
		catch(NumberFormatException e)
		{ 
			if(s1.equals("") == true)
			{
				// have empty string
				System.out.println("WARNING: NumericRangeChecker");
				lowNumber = null;
			} 
		}
		
		try
		{ highNumber = new Double(s2); }
		catch (NumberFormatException e)
		{ 
			if(s2.equals("") == true)
			{
				// have empty string
				if(s1.equals("") == false)
				{
					// s1 (low) has been set, so hi = low (null if low is not a number)
					highNumber = lowNumber;
				}
			}
		}
	}
	
	public NumericRangeChecker(double low, double high)
	{
		try
		{
			lowNumber = low;
			highNumber = high;
		}
		catch (Exception e)
		{
			System.out.println("WARNING: NumericRangeChecker");
			lowNumber = null;
			highNumber = null;
		}
	}
	

	/**
	 * setScope 
	 * @param newScope INCLUSIVE (0) or EXCLUSIVE (1)
	 */
	public void setScope(int newScope)
	{	scope = newScope; }
	
	
	public boolean isInRange(String stringNumber)
	{
		setNumber2Check(stringNumber);
		
		if( lowNumber == null || highNumber == null)
			return false;
		
		if(number2CheckSet == false)
		{
			if(Double.isNaN(number2Check) == false && (lowNumber <= highNumber)) 
				return true;	
			else
				return false;
		}
		
		if(scope == INCLUSIVE)
		{
			if(number2Check >= lowNumber  && 
				number2Check <=  highNumber)
			{ return true;}
		}
		else if(scope == EXCLUSIVE)
		{
			if(number2Check > lowNumber  && 
				number2Check <  highNumber)
			{ return true; }
		}
		
		return false;
	}
	
	/**
	 * setNumber2Check - converts passed in string into a double for evaluation
	 * 
	 * @param numberString
	 */
	private void setNumber2Check(String numberString)
	{
		if(validString(numberString) == true)
		{
			Double d1 = new Double(numberString);
			number2Check = d1.doubleValue();
			number2CheckSet = true;
		}
		else
		{
			// if the number string is not valid, mark the number as not set
			number2Check = Double.NaN;
			number2CheckSet = false;
		}
	}
	
	/**
	 * validString
	 * @param aString
	 * @return boolean - true if the string parses as a number, false otherwise
	 */
	private boolean validString(String aString)
	{
		boolean isDigit = true;
		
		try{
			Double d = new Double(aString);
			isDigit = true;
			}
		catch (NumberFormatException e)
		{
			// May not be wrong, the user can press return
			// producing an empty string
			System.out.println("WARNING: NumericRangeChecker: Invalid Number: "+aString);
			isDigit = false;	
		}
		
		return isDigit;
	}

}
