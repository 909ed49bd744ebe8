package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.ToolItem;

/**
 * Stand-in for the host platform's skinnable tool item: a plain SWT tool item.
 */
public class SToolItem extends ToolItem
{
	public SToolItem(SToolBar parent, int style)
	{
		super(parent, style);
	}

	protected void checkSubclass()
	{
	}
}
