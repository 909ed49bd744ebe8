package com.ibm.workplace.noteswc.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NoteswcPluginUtil
{
	/**
	 * Computed once, when the class is loaded.
	 */
	public static final boolean _isMacPlatform = Platform.OS_MACOSX.equals(Platform.getOS());

	/**
	 * The client's main window: the first workbench window.
	 */
	public static IWorkbenchWindow getPrimaryWindow()
	{
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// With no workbench window open this gives null, so callers must check for it.
		return windows.length > 0 ? windows[0] : null;
	}

	/**
	 * The designer's window: the one opened beside the main window, or null.
	 */
	public static IWorkbenchWindow getDesignerWindow()
	{
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Takes the second entry of getWorkbenchWindows; with fewer than two windows open this
		// gives null.
		return windows.length > 1 ? windows[1] : null;
	}
}
