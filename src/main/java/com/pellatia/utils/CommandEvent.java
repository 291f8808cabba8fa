package com.pellatia.utils;

/**
 * One item of the custom option menu: caption, icon and the command id handed to the
 * ResultCallback when the item is clicked.
 */
public final class CommandEvent
{
	private String caption;
	private int iconId;
	private int commandId;

	public final void setCaption(String caption)
	{
		this.caption = caption;
	}

	public final String getCaption()
	{
		return caption;
	}

	public final void setIconId(int iconId)
	{
		this.iconId = iconId;
	}

	public final int getIconId()
	{
		return iconId;
	}

	public final void setCommandId(int commandId)
	{
		this.commandId = commandId;
	}

	public final int getCommandId()
	{
		return commandId;
	}
}
