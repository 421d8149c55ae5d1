/*
 * Turns instructor clicker frames into calls on an IrInstructorListener, one method per key and
 * confidence pair. A timer throttles presses so that a press only gets through after more than a
 * second of quiet. The timing fields are static, so that window is shared by every instance.
 */
package com.zalrivo.responseIO.receiver;

class IrInstructorHandler {
    /**
     * Starting at 0 makes the first timed call always pass.
     */
    protected static long lastPressTime = 0;
    protected static long deltaT = 1000;

    private IrInstructorListener irInstructorListener;

    public IrInstructorHandler() {
    }

    // true only if more than deltaT ms have passed since the previous call
    private static synchronized boolean processResponse() {
        // The mark moves on every call, passing or not. With calls at 5000 and 5800 ms the gap is
        // 800, not over 1000, so the call fails. Presses every 800 ms keep failing, since each one
        // moves the mark.
        long previousPressTime = lastPressTime;
        lastPressTime = System.currentTimeMillis();

        return lastPressTime - previousPressTime > deltaT;
    }

    /**
     * key is 0..9 and confidence is the confidence code: 32 selects H and 16 selects L. Keys above 9
     * and other codes fire nothing but still use up the window. A confidence of 0 is rejected
     * before timing.
     */
    public void process(long key, int confidence) {
        // The listener and zero checks come first and && stops there, so those calls leave the
        // timer untouched.
        if (irInstructorListener != null && confidence != 0 && processResponse()) {
            try {
                switch ((int) key) {
                    case 0:
                        if (confidence == 32) irInstructorListener.keyH0pressed();
                        else if (confidence == 16) irInstructorListener.keyL0pressed();
                        break;
                    case 1:
                        if (confidence == 32) irInstructorListener.keyH1pressed();
                        else if (confidence == 16) irInstructorListener.keyL1pressed();
                        break;
                    case 2:
                        if (confidence == 32) irInstructorListener.keyH2pressed();
                        else if (confidence == 16) irInstructorListener.keyL2pressed();
                        break;
                    case 3:
                        if (confidence == 32) irInstructorListener.keyH3pressed();
                        else if (confidence == 16) irInstructorListener.keyL3pressed();
                        break;
                    case 4:
                        if (confidence == 32) irInstructorListener.keyH4pressed();
                        else if (confidence == 16) irInstructorListener.keyL4pressed();
                        break;
                    case 5:
                        if (confidence == 32) irInstructorListener.keyH5pressed();
                        else if (confidence == 16) irInstructorListener.keyL5pressed();
                        break;
                    case 6:
                        if (confidence == 32) irInstructorListener.keyH6pressed();
                        else if (confidence == 16) irInstructorListener.keyL6pressed();
                        break;
                    case 7:
                        if (confidence == 32) irInstructorListener.keyH7pressed();
                        else if (confidence == 16) irInstructorListener.keyL7pressed();
                        break;
                    case 8:
                        if (confidence == 32) irInstructorListener.keyH8pressed();
                        else if (confidence == 16) irInstructorListener.keyL8pressed();
                        break;
                    case 9:
                        if (confidence == 32) irInstructorListener.keyH9pressed();
                        else if (confidence == 16) irInstructorListener.keyL9pressed();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // A listener that throws has its stack trace printed, and the exception does not
                // reach the caller.
                e.printStackTrace();
            }
        }
    }

    public void addInstructorListener(IrInstructorListener irInstructorListener) {
        // Replaces any earlier listener; only one is held.
        this.irInstructorListener = irInstructorListener;
    }
}
