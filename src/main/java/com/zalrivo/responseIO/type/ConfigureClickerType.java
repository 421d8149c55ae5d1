package com.zalrivo.responseIO.type;

/**
 * Configure Clicker Type
 * 
 * Standard = Normal
 * Loaner = Loaner
 * Master = Instructor
 * Closed = Closed
 * ClosedLoaner = Closed Loaner
 * ClosedMaster = Closed Instructor
 *
 */
public enum ConfigureClickerType 
{
	/**
	 * The string is the display name returned by toString(). It differs from getBroadcastName()
	 * for MASTER and the two closed loaner/master types.
	 */
	STANDARD("Normal"), 
	LOANER("Loaner"), 
	MASTER("Instructor"),
	CLOSED("Closed"),
	CLOSEDLOANER("Closed Loaner"),
	CLOSEDMASTER("Closed Instructor");

	private final String name;

	
	ConfigureClickerType( String name )
	{
		this.name = name;
	}
	
	/**
	 * Is this a standard type?
	 * @return boolean
	 */
	public boolean isStandardType()
	{
		// Enum constants are singletons, so equals here is an identity check.
		return equals( STANDARD );
	}

	/**
	 * is this a Loaner type?
	 * @return boolean
	 */
	public boolean isLoanerType()
	{
		return equals( LOANER );
	}
	
	/**
	 * Is this a master type?
	 * @return boolean
	 */
	public boolean isMasterType()
	{
		return equals( MASTER );
	}
	
	/**
	 * is this a closed type?
	 * @return boolean
	 */
	public boolean isClosedType()
	{
		return equals( CLOSED );
	}
	
	/**
	 * is this a CLOSEDLOANER type
	 * @return boolean
	 */
	public boolean isClosedLoanerType()
	{
		return equals( CLOSEDLOANER );
	}
	
	/**
	 * is this a CLOSEDMASTER type
	 * @return boolean
	 */
	public boolean isClosedMasterType()
	{
		return equals( CLOSEDMASTER );
	}
	
	/**
	 * Is this one of the closed types?
	 * @return boolean
	 */
	public boolean isClosedTypes()
	{
		// True for CLOSED, CLOSEDLOANER and CLOSEDMASTER only.
		return (equals( CLOSED ) || equals( CLOSEDLOANER ) || equals( CLOSEDMASTER ));
	}
	
	/**
	 * Converts the type to the type name expected by Broadcast
	 * @return
	 */
	public String getBroadcastName()
	{
		// Every current constant matches one branch. A constant added without its own branch would
		// broadcast "". The checks are separate ifs, so each new branch must still test exactly
		// one constant.
		String broadcastTypeName = "";
		if( equals( STANDARD ) )
		{
			broadcastTypeName = "Normal";
		}
		if( equals(LOANER ) )
		{
			broadcastTypeName = "Loaner";
		}
		
		if( equals( MASTER ) )
		{
			broadcastTypeName = "Instruct";
		}
		
		if( equals( CLOSED ) )
		{
			broadcastTypeName = "Closed";
		}
		if( equals( CLOSEDLOANER ) )
		{
			broadcastTypeName = "CLoaner";
		}
		
		if( equals( CLOSEDMASTER ) )
		{
			broadcastTypeName = "CInstruct";
		}
		
		return broadcastTypeName;
	}
	
	@Override
	public String toString()
	{
		return name;
	}

}
