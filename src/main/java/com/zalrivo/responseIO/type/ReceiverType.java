package com.zalrivo.responseIO.type;

/**
 * Receiver Type
 * 
 * UNKNOWN_HUB = no receiver answered the identify probe
 * RF = RF receiver hub
 * HSIR = high-speed IR receiver hub
 * VIRTUAL = virtual (software) clickers over TCP
 *
 */
public enum ReceiverType 
{
	UNKNOWN_HUB,
	RF,
	HSIR,
	VIRTUAL;
}
