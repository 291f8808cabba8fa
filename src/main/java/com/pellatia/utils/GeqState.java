/*
 * Holds a GEQ state value, and the constructor passes that value to the framework's SetGEQState
 * command.
 */
package com.pellatia.utils;

public final class GeqState 
{
	public GeqState(int state, CCommandFramework commandFramework)
	{
		this.state = state;
		this.commandFramework = commandFramework;
		commandFramework.Pellatia_Command_SetGEQState(this.state);
	}
	public int getGeqState()
	{
		return state;
	}
	private int state;
	private CCommandFramework commandFramework;
}
