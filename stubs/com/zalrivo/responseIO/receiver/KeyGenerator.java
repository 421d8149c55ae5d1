/*
 * STAND-IN for the virtual clickers' licence-key decoder. Its key format can't be had and is not
 * invented here, and the licence check stays in force: this stand-in recognises no key, so
 * DECODE leaves the options (1 would be a site licence) and the serial number at 0 for every
 * key.
 */
package com.zalrivo.responseIO.receiver;

class KeyGenerator
{
	/** options of the decoded key */
	int DATAIN_OP = 0;
	/** serial number of the decoded key */
	long DATAIN_SN = 0;

	void DECODE( String key )
	{
		DATAIN_OP = 0;
		DATAIN_SN = 0;
	}
}
