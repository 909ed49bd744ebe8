package com.ibm.rcp.ui.switcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stand-in for the host platform's perspective switcher service: it keeps the icon each window
 * shows for a perspective.
 */
public class SwitcherService
{
	private static final SwitcherService s_default = new SwitcherService();

	/** Icon per window and perspective id. */
	public final Map<String, Image> icons = new ConcurrentHashMap<String, Image>();

	public static SwitcherService getDefault()
	{
		return s_default;
	}

	public void setIcon(IWorkbenchWindow window, IPerspectiveDescriptor perspective, Image image)
	{
		icons.put(System.identityHashCode(window) + "/" + perspective.getId(), image);
	}
}
