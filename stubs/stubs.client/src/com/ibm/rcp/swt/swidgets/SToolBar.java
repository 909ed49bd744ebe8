package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Stand-in for the host platform's skinnable tool bar: a plain SWT tool bar.
 */
public class SToolBar extends ToolBar
{
	public SToolBar(Composite parent, int style)
	{
		super(parent, style);
	}

	protected void checkSubclass()
	{
	}
}
