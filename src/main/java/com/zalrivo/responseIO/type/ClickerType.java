package com.zalrivo.responseIO.type;

/**
 * Clicker Type
 * 
 * IR = infrared clicker
 * PRS_RF = RF clicker
 * MAESTRO = instructor (master) clicker
 * CRICKET = Cricket clicker
 * CRICKET_CLASSPACK = Cricket clicker of a class pack
 * VPRS_DESKTOP = virtual clicker on a desktop
 * VPRS_PDA = virtual clicker on a PDA
 *
 */
public enum ClickerType 
{
	IR,
	PRS_RF,
	MAESTRO,
	CRICKET,
	CRICKET_CLASSPACK,
	VPRS_DESKTOP,
	VPRS_PDA;
}
