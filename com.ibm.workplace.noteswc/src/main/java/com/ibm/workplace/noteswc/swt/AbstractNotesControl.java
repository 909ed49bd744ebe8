package com.ibm.workplace.noteswc.swt;

import org.eclipse.swt.widgets.Composite;

/**
 * An SWT control that shows a window of the client.
 */
public abstract class AbstractNotesControl extends Composite
{
	public AbstractNotesControl(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * The client's handle of the window, 0 when there is none.
	 */
	public abstract int getHandleNative();

	/**
	 * NotesControl calls this on every focus-in, so it may run many times for one window.
	 */
	public abstract void activate();
}
