package com.mathworks.mde.cmdhist;

/**
 * Holds one shared instance; commands passed to add are discarded, so callers get no stored
 * history from it.
 */
public class CmdHistory
{

	//
	//== Public interface =================================================
	//
	
	private static CmdHistory sHistory = new CmdHistory();

	//-------------------------------------------------------------------------
	/** Return the singleton instance of this class. */
	public static CmdHistory getInstance()
	{
		// The instance is created eagerly at class load, so this never returns null.
		return sHistory;
	}
	
	//-------------------------------------------------------------------------
	/** Accepts a command or command block; this implementation ignores it. */
	public synchronized void add(Object historyItem)
	{
	}
	

	//
	//== Implementation ===================================================
	//

	/** Prevent creation. */
	private CmdHistory() 
	{
	}
}
