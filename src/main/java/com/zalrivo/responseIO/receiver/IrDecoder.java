package com.zalrivo.responseIO.receiver;

/**
 * Results go into public fields that each decode call overwrites. The iCID fields stay 0 in this
 * class.
 */
class IrDecoder {
    private static int iCID = 0;
    private static int iCID2 = 0;
    private static int iCID3 = 0;
    public long iID;
    public long ans;
    public int iConf;

    private static int rPOLY = 41111;

    boolean decode(String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
        return pDeCoder(a1, a2, a3, a4, a5, a6, a7);
    }

    /**
     * Decodes a seven-byte IR keypad message into ID, answer and confidence.
     * Returns true if the message check value matches.
     */
    private boolean pDeCoder(String argA1, String argA2, String argA3, String argA4, String argA5, String argA6, String argA7) {
        // Convert signed byte values to unsigned ints.
        int A1 = toUnsigned(argA1);
        int A2 = toUnsigned(argA2);
        int A3 = toUnsigned(argA3);
        // Parsed directly and brought into 0..255 below, the same way toUnsigned does it.
        int A4 = Integer.parseInt(argA4);
        int A5 = toUnsigned(argA5);
        int A6 = toUnsigned(argA6);
        int A7 = toUnsigned(argA7);

        // Compute ID, answer and confidence, then verify the check value.

        boolean done = false;

        if (A4 < 0) {
            A4 = 256 + A4;
        }

        // The top six bits of A4 join A1..A3. With A1=0, A2=0, A3=1 and A4=5: (256+4)/4 = 65.
        iID = ((long) ((A1 * 256 + A2) * 256 + A3) * 256 + (A4 & 0xfc)) / 4;
        // The low two bits of A4 and the top two bits of A5 give 0..15. With A4=5 and A5=0x80:
        // 1*4+2 = 6.
        ans = ((A4 & 0x3) * 4 + (A5 & 0xc0) / 64);
        // Kept unshifted, so the value is 0, 16, 32 or 48.
        iConf = A5 & 0x30;
        long data = ((A5 & 0x0f) * 256 + A6) * 256 + A7;
        // The low 20 bits of A5..A7, divided by 16, leave a 16-bit check value.
        data = data / 16;

        // The remainder by rPOLY is computed in double, hence the 0.1 tolerance below. With all
        // iCIDs 0, the three checks are equal.
        double check0 = ((double) iCID * 1024 * 1024 * 1024 + iID) * 16 + ans;
        check0 = check0 * 4 + (double) iConf / 16;
        check0 = check0 - ((long) (check0 / rPOLY)) * rPOLY;
        double check2 = ((double) iCID2 * 1024 * 1024 * 1024 + iID) * 16 + ans;
        check2 = check2 * 4 + (double) iConf / 16;
        check2 = check2 - ((long) (check2 / rPOLY)) * rPOLY;
        double check3 = ((double) iCID3 * 1024 * 1024 * 1024 + iID) * 16 + ans;
        check3 = check3 * 4 + (double) iConf / 16;
        check3 = check3 - ((long) (check3 / rPOLY)) * rPOLY;

        if ((Math.abs(check0 - data) < 0.1) | (Math.abs(check2 - data) < 0.1) | (Math.abs(check3 - data) < 0.1)) {
            done = true;
        }

        return done;
    }

    /**
     * Converts a signed byte value string to its unsigned value.
     *
     * @param argA
     * @return unsigned value
     */
    private static int toUnsigned(String argA) {
        int temp = Integer.parseInt(argA);
        if (temp < 0) {
            temp = 256 + temp;
        }
        return temp;
    }
}
