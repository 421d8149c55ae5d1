package com.zalrivo.responseIO.receiver;

/**
 * Class to encode a string to a different string
 * All of the characters should be actual printable characters
 * so sending the string to the user should be problem free. 
 * 
 * Encode a password to something that can be placed in a local file
 * to keep it away from users only casually looking through the file
 * system.
 * 
 */
class PasswordScrambler 
{
	private final int MAX_DIGITS = 12;
	
	/**
	 * encode - encode the password to avoid user knowing password
	 * stored on the local file system
	 * @param password - string to encrypt
	 * @return encrypted string
	 */
	String encode(String password)
	{
		final int DIGIT_SEED = 16;
		final int LOW_6_BIT_TO_ZERO = 0x40;
		byte [] buf = new byte[MAX_DIGITS];
		byte [] buf2 = new byte[MAX_DIGITS];
		String encryptedPasswordString = "";
		String s = (password.toUpperCase() + "            "); // Pad upto 12 chars with white space
		
		int index;
		//convert the string to an array of bytes
		for(index=0; index<MAX_DIGITS; index++)
			buf[index] = (byte) (s.charAt(index) - ' ');
		
		//encrypt the bytes
		for(index=0; index<MAX_DIGITS; index++)
		{
			// Long version, to maintain readability and functionality 
			// if it needs to get changed later
			int xor =  DIGIT_SEED + (index+1) + ((index&1)*DIGIT_SEED);
			int locOfLetter = (index*5) % MAX_DIGITS;
			int b = ( LOW_6_BIT_TO_ZERO | (xor ^ buf[locOfLetter]));
			buf2[index] = (byte) b;
		}
		
		for(index=0; index<MAX_DIGITS; index++) 
		{
			encryptedPasswordString += (char) buf2[index];
		}
		
		return encryptedPasswordString;
	}


	/**
	 * decode - decode the string from encryption
	 * @param  password
	 * @return decoded string
	 */
	String decode(String password)
	{
		final int DIGIT_SEED = 16;
		final int LOW_6_BIT_TO_ZERO = 0x3f;
		final int SPACE = 32;
		byte [] buf = password.getBytes();
		byte [] b2 = new byte[MAX_DIGITS];
		String decryptedPasswordString = "";
		int i;
		
		if(buf.length < MAX_DIGITS)
			return "Invalid";
		
		//decode the bytes
		for(i=0; i<MAX_DIGITS; i++)
		{
			// Long version, to maintain readability and functionality 
			// if it needs to get changed later
			int xor =  DIGIT_SEED + (i+1) + ((i&1)*DIGIT_SEED);
			int locOfLetter = (i * 5) % MAX_DIGITS;
			int dig = LOW_6_BIT_TO_ZERO & (buf[i] ^ xor);
			b2[locOfLetter] = (byte) (SPACE + dig);
		}
		// Convert bytes to password
		for(i=0; i<MAX_DIGITS; i++)
		{
			decryptedPasswordString += (char) b2[i];
		}
		
		return decryptedPasswordString;
	}

}
