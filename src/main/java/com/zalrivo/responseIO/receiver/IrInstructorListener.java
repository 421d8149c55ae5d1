package com.zalrivo.responseIO.receiver;

/**
 * Receives the keys pressed on the IR instructor keypad, H for high and L for low confidence.
 */
public interface IrInstructorListener
{
    public void keyH0pressed();
    public void keyH1pressed();
    public void keyH2pressed();
    public void keyH3pressed();
    public void keyH4pressed();
    public void keyH5pressed();
    public void keyH6pressed();
    public void keyH7pressed();
    public void keyH8pressed();
    public void keyH9pressed();
    public void keyL0pressed();
    public void keyL1pressed();
    public void keyL2pressed();
    public void keyL3pressed();
    public void keyL4pressed();
    public void keyL5pressed();
    public void keyL6pressed();
    public void keyL7pressed();
    public void keyL8pressed();
    public void keyL9pressed();
}
