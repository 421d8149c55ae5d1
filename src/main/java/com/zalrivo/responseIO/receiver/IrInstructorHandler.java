package com.zalrivo.responseIO.receiver;

/**
 * Turns instructor keypad presses into listener callbacks, with at most one accepted press per
 * deltaT.
 */
class IrInstructorHandler {
    /**
     * Static, so one timing window is shared by every handler instance.
     */
    protected static long timeMTX = 0;
    protected static long deltaT = 1000;

    private IrInstructorListener irInstructorListener;

    public IrInstructorHandler() {
    }

    // true only if more than deltaT ms have passed since the previous call
    private static synchronized boolean processResponse() {
        // The time is stored on every call, including rejected ones. Presses at 0, 800 and 1600 ms
        // fire only the first, and the first call ever always passes.
        long tmp = timeMTX;
        timeMTX = System.currentTimeMillis();

        return timeMTX - tmp > deltaT;
    }

    /**
     * uid is the key 0..9 and ans is the confidence code: 32 selects H and 16 selects L. Keys
     * above 9 and other codes fire nothing but still use up the window. An ans of 0 is rejected
     * before timing.
     */
    public void process(long uid, int ans) {
        if (irInstructorListener != null && ans != 0 && processResponse()) {
            try {
                switch ((int) uid) {
                    case 0:
                        if (ans == 32) irInstructorListener.keyH0pressed();
                        else if (ans == 16) irInstructorListener.keyL0pressed();
                        break;
                    case 1:
                        if (ans == 32) irInstructorListener.keyH1pressed();
                        else if (ans == 16) irInstructorListener.keyL1pressed();
                        break;
                    case 2:
                        if (ans == 32) irInstructorListener.keyH2pressed();
                        else if (ans == 16) irInstructorListener.keyL2pressed();
                        break;
                    case 3:
                        if (ans == 32) irInstructorListener.keyH3pressed();
                        else if (ans == 16) irInstructorListener.keyL3pressed();
                        break;
                    case 4:
                        if (ans == 32) irInstructorListener.keyH4pressed();
                        else if (ans == 16) irInstructorListener.keyL4pressed();
                        break;
                    case 5:
                        if (ans == 32) irInstructorListener.keyH5pressed();
                        else if (ans == 16) irInstructorListener.keyL5pressed();
                        break;
                    case 6:
                        if (ans == 32) irInstructorListener.keyH6pressed();
                        else if (ans == 16) irInstructorListener.keyL6pressed();
                        break;
                    case 7:
                        if (ans == 32) irInstructorListener.keyH7pressed();
                        else if (ans == 16) irInstructorListener.keyL7pressed();
                        break;
                    case 8:
                        if (ans == 32) irInstructorListener.keyH8pressed();
                        else if (ans == 16) irInstructorListener.keyL8pressed();
                        break;
                    case 9:
                        if (ans == 32) irInstructorListener.keyH9pressed();
                        else if (ans == 16) irInstructorListener.keyL9pressed();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Listener exceptions are printed here so they never reach the input handler.
                e.printStackTrace();
            }
        }
    }

    public void addInstructorListener(IrInstructorListener irInstructorListener) {
        this.irInstructorListener = irInstructorListener;
    }
}
