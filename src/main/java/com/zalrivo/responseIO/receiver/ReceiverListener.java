package com.zalrivo.responseIO.receiver;

import com.zalrivo.responseIO.domain.RadioInfo;
import com.zalrivo.responseIO.domain.Response;

/**
 * Receives the clicker events of a receiver: joins, responses and the jump code of a class.
 */
public interface ReceiverListener
{
    public void responseReceived(Response response);

    public void clickerJoined(RadioInfo radioInfo);

    public void jumpCode(String jumpCode, String joinCode);
}
