package com.ibm.workplace.noteswc;

import org.eclipse.swt.widgets.Control;

/**
 * Loads the client's bridge library and gives the native window handles of SWT controls.
 */
public class NotesBootstrap
{
	private static final String BRIDGE_LIBRARY = "nwcbridge"; //$NON-NLS-1$

	private static NotesBootstrap s_bootstrap = null;

	/**
	 * Loading happens once, in this constructor; the native methods below, and those of
	 * NotesNativeCalls, fail to link until the singleton exists.
	 */
	private NotesBootstrap()
	{
		System.loadLibrary(BRIDGE_LIBRARY);
	}

	public static synchronized NotesBootstrap getNotesBootstrap()
	{
		if (s_bootstrap == null)
		{
			s_bootstrap = new NotesBootstrap();
		}
		return s_bootstrap;
	}

	/**
	 * The native handle of the control's widget (the platform's public handle field), or 0.
	 */
	public int getControlHandle(Control control)
	{
		try
		{
			// A control class without a public handle field yields 0.
			return (int) control.getClass().getField("handle").getLong(control); //$NON-NLS-1$
		} catch (ReflectiveOperationException e)
		{
			return 0;
		}
	}

	public native int showWindow(int hwnd, int command);

	public native int setParent(int hwnd, int parent);
}
