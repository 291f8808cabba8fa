package com.pellatia.utils;

public final class GeqState 
{
	/**
	 * Sends the state to the framework immediately; the getter returns only the stored value.
	 */
	public GeqState(int state, CCommandFramework cf)
	{
		this.state = state;
		cmdFw = cf;
		cmdFw.Pellatia_Command_SetGEQState(this.state);
	}
	public int getGeqState()
	{
		return state;
	}
	private int state;
	private CCommandFramework cmdFw;
}
