package com.zalrivo.responseIO.type;

/**
 * Level Type, the confidence of a response
 *
 */
public enum LevelType 
{
	LOW,
	MEDIUM,
	HIGH;
}
