package com.zalrivo.responseIO.receiver;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * Utility class.
 *
 */
public class Utilities
{

	/** Platform independent list of COM ports
	 * @return an array of ports attached to the computer
	 * 
	 */
	static public String[] getPortList()
	{
		// If the library throws IOException, this empty array is returned, so callers get zero
		// ports rather than null.
		String[] comPorts = new String[0];
		try
		{
			comPorts = SerialPortLocal.getPortList();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return comPorts;
	}
	
	/**
	 * Returns all IP addresses associated with this computer.
	 * @return Collection<String>
	 */
	public static Collection<String> getIpAddresses()
	{
		Collection<String> lstIps = new ArrayList<String>();
		try
		{
			// A SocketException ends the walk and returns whatever addresses were gathered so far.
			for(Enumeration<NetworkInterface> entries = NetworkInterface.getNetworkInterfaces(); entries.hasMoreElements();)
			{
				NetworkInterface ni = entries.nextElement();
				for(Enumeration<InetAddress> ee = ni.getInetAddresses(); ee.hasMoreElements();)
				{
					InetAddress address = ee.nextElement();
					String strAdapter = convertIP(address.getAddress());
					// An IPv6 address converts to sixteen dot-joined numbers, giving fifteen dots,
					// so only IPv4 addresses reach the list.
					int k = strAdapter.indexOf('.');
					int dots = 0;
					while(k > 0) 
					{
						dots++;
						k = strAdapter.indexOf('.', k + 1);
					}
					
					// We only accept xxx.xxx.xxx.xxx
					if (!strAdapter.equals("127.0.0.1") && dots == 3) 
						lstIps.add(strAdapter);
				}
			}
		}
		catch(SocketException ex)
		{ }
		
		return lstIps;
	}
	
	private static String convertIP(byte ipAddr[])
	{
		String strIP = "";
		for(int j = 0; j < ipAddr.length; j++)
		{
			if(j > 0)
				strIP += ".";
			// Masking with 0xff turns a signed byte such as -64 into 192.
			strIP += (ipAddr[j] & 0xff);
		}

		return strIP;
	}
	
	static void mySleep( int nMilliseconds )
	{
		try
		{
			Thread.sleep( nMilliseconds );
		}
		catch( Exception e )
		{
		}
	}
}
