/*
 * Pairs a received packet's text with the Date it arrived; both fields stay changeable through
 * setters.
 */
package com.zalrivo.responseIO.receiver;

import java.util.Date;

public class ResponseIOPacket 
{
	private String packet    = "";
	private Date   timeReceived = null;
	
	/**
	 * Package-private; the IR task passes empty text and the time the full packet arrived.
	 */
	ResponseIOPacket( String packet, Date timeReceived )
	{
		this.packet = packet;
		this.timeReceived = timeReceived;
	}
	
	public void setTimeReceived( Date timeReceived ) { this.timeReceived = timeReceived; }
	public Date getTimeReceived() { return this.timeReceived; }
	
	public void setPacket( String packet ) { this.packet = packet; }
	public String getPacket() { return this.packet; }
}
