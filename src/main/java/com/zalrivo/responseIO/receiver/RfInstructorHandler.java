/*
 * Turns an instructor master message into one call on the instructor listener, chosen by the
 * message's second character. processMasterInput stores that character in secondChar and calls
 * executeSwitch only when the message starts with M or m. executeSwitch passes a copy of the
 * character to a SwingWorker, whose construct method matches it against the key constants and
 * calls the matching listener method. A listener must be registered through addInstructorListener
 * for any key to reach it; without one, known keys are dropped silently.
 */
package com.zalrivo.responseIO.receiver;

/**
 * Title:        RfInstructorHandler
 * Description:  Java class to determine which RfInstructor Keyboard character has been pressed
 */
class RfInstructorHandler {
    /**
     * Key character of the most recent master message; each call to processMasterInput overwrites
     * it.
     */
    private char secondChar;
    /**
     * Only one listener is held at a time.
     */
    private RfInstructorListener rfInstructorListener;

    /**
     * In a master message, position 1 carries the key as a raw character. Letter keys A to E are
     * the consecutive characters '*' to '.', and digit key n is the character ' ' plus n; for
     * example key 3 is '#' (0x23) and key 9 is ')' (0x29).
     */
    private static final char MASTER_KEY_A = '*';
    private static final char MASTER_KEY_B = '+';
    private static final char MASTER_KEY_C = ',';
    private static final char MASTER_KEY_D = '-';
    private static final char MASTER_KEY_E = '.';
    private static final char MASTER_KEY_0 = ' ';
    private static final char MASTER_KEY_1 = '!';
    private static final char MASTER_KEY_2 = '"';
    private static final char MASTER_KEY_3 = '#';
    private static final char MASTER_KEY_4 = '$';
    private static final char MASTER_KEY_5 = '%';
    private static final char MASTER_KEY_6 = '&';
    private static final char MASTER_KEY_7 = '\'';
    private static final char MASTER_KEY_8 = '(';
    private static final char MASTER_KEY_9 = ')';
    /**
     * Control keys use digit characters and T/F use '0' and '/', so no key character overlaps
     * another and every case label is distinct.
     */
    private static final char MASTER_KEY_UP = '6';
    private static final char MASTER_KEY_DOWN = '7';
    private static final char MASTER_KEY_RETURN = '3';
    private static final char MASTER_KEY_PLAY = '4';
    private static final char MASTER_KEY_T = '0';
    private static final char MASTER_KEY_F = '/';
    private static final char MASTER_KEY_PERIOD = '1';
    private static final char MASTER_KEY_MINUS = '2';

	/**
	 * Constructor for RfInstructorHandler
	 */
	public RfInstructorHandler() {
	}


	/**
	 * A second call replaces the earlier listener instead of adding another one.
	 */
	public void addInstructorListener(RfInstructorListener rfInstructorListener) {
	    this.rfInstructorListener = rfInstructorListener;
    }

    /**
     * The input must be at least two characters long: an empty string fails in substring(0,1) and
     * a one-character string fails in charAt(1), both with StringIndexOutOfBoundsException.
     * Because && short-circuits, no worker is started unless the first character is M or m.
     * Example: "M#" sets secondChar to '#' and leads to key3pressed.
     */
    public boolean processMasterInput(String input) {
        String masterTest = input.substring(0,1);
        secondChar = input.charAt(1);
        return (masterTest.equalsIgnoreCase("M") && executeSwitch(true));
    }

	//Check character passed in to this method and execute the correct action for that character
    private boolean executeSwitch(boolean initialValue) {
		// A one-element array is used because the anonymous worker can't assign to a captured
		// local, but it can change an element of a captured array; only the default branch writes
		// to it.
		boolean[] returnCode = {initialValue};
		// The worker reads its own copy, so a later master message can't change its key.
		final char keyChar = secondChar;
        // Every listener callback is made from inside this worker's construct method, so listener
        // code must not assume it runs in the caller of processMasterInput.
        new SwingWorker("MasterHandlerRf.executeSwitch"){
            public Object construct() {

			// Each case checks the listener for null before the call, so a key that arrives before
			// any listener is registered is dropped without an error.
			switch (keyChar) {
                case (MASTER_KEY_UP):
			        if (rfInstructorListener != null) {
                        rfInstructorListener.keyUPpressed();
                    }
				    break;
			    case (MASTER_KEY_DOWN):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyDOWNpressed();
                    }
				    break;
			    case (MASTER_KEY_A):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyApressed();
                    }
                    break;
			    case (MASTER_KEY_B):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyBpressed();
                    }
                    break;
			    case (MASTER_KEY_C):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyCpressed();
                    }
                    break;
			    case (MASTER_KEY_D):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyDpressed();
                    }
                    break;
			    case (MASTER_KEY_E):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyEpressed();
                    }
                    break;
                case (MASTER_KEY_PERIOD):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyPERIODpressed();
                    }
                    break;
                case (MASTER_KEY_MINUS):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyMINUSpressed();
                    }
                    break;
                case (MASTER_KEY_1):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key1pressed();
                    }
                    break;
                case (MASTER_KEY_2):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key2pressed();
                    }
                    break;
                case (MASTER_KEY_3):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key3pressed();
                    }
                    break;
                case (MASTER_KEY_4):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key4pressed();
                    }
                    break;
                case (MASTER_KEY_5):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key5pressed();
                    }
                    break;
                case (MASTER_KEY_6):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key6pressed();
                    }
                    break;
                case (MASTER_KEY_7):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key7pressed();
                    }
                    break;
                case (MASTER_KEY_8):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key8pressed();
                    }
                    break;
                case (MASTER_KEY_9):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key9pressed();
                    }
                    break;
                case (MASTER_KEY_0):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.key0pressed();
                    }
                    break;
                case (MASTER_KEY_T):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyTpressed();
                    }
                    break;
                case (MASTER_KEY_F):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyFpressed();
                    }
                    break;
                case (MASTER_KEY_RETURN):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyRETURNpressed();
                    }
                    break;
                case (MASTER_KEY_PLAY):
                    if (rfInstructorListener != null) {
                        rfInstructorListener.keyPLAYpressed();
                    }
                    break;
                // An unmatched character is printed to standard output, not to a logger, and is
                // the only path that sets the result flag to false.
                default:System.out.println("Unknown Master Character: " + "[" + keyChar + "]");
					 	returnCode[0] = false;
			}
                // construct returns null and finished does nothing, so no work follows the
                // dispatch.
                return null;
            }
			public void finished() {
			}
        }.start();
		return returnCode[0];
    }
}
