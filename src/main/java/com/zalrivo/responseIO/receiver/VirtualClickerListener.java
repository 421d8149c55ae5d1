package com.zalrivo.responseIO.receiver;

/**
 * Receives the events of the virtual clickers.
 */
public interface VirtualClickerListener
{
    /**
     * @return the replies sent to the clicker: one reply, or a reply and a second entry that
     *         also starts homework
     */
    public String[] clickerConnect(String serialNumber);

    public void clickerJoined(String clickerId, String studentId, String firstName, String lastName);

    public void comprehension(String negativeComprehension, String positiveComprehension);

    public boolean isComprehensionAvailable();
}
