/*
 * Callback interface for the RF instructor clicker, with one method per key. The receiver calls
 * the method that matches the key pressed. The tests show M*001 from the instructor's bind id
 * reaching keyApressed and M6001 reaching keyUPpressed.
 */
package com.zalrivo.responseIO.receiver;

/**
 * Receives the keys pressed on the RF instructor clicker.
 */
public interface RfInstructorListener
{
    public void keyApressed();
    public void keyBpressed();
    public void keyCpressed();
    public void keyDpressed();
    public void keyEpressed();
    public void key0pressed();
    public void key1pressed();
    public void key2pressed();
    public void key3pressed();
    public void key4pressed();
    public void key5pressed();
    public void key6pressed();
    public void key7pressed();
    public void key8pressed();
    public void key9pressed();
    public void keyUPpressed();
    public void keyDOWNpressed();
    public void keyRETURNpressed();
    public void keyPLAYpressed();
    public void keyTpressed();
    public void keyFpressed();
    public void keyPERIODpressed();
    public void keyMINUSpressed();
}
