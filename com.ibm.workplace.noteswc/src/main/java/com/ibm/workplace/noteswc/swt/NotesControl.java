package com.ibm.workplace.noteswc.swt;

import com.ibm.workplace.noteswc.NotesNativeCalls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A control the client creates its window for: the window follows the control's size, is
 * activated with its focus and closed with it.
 */
public class NotesControl extends AbstractNotesControl
{
	private int m_handle;
	private final int m_x;
	private boolean m_disposing = false;

	public NotesControl(Composite parent, int style, int x)
	{
		this(parent, style, x, null);
	}

	/**
	 * @param name the client's panel to show, or null for a plain window
	 */
	public NotesControl(Composite parent, int style, int x, String name)
	{
		super(parent, style);
		m_x = x;
		// If this yields 0, resize and close both skip the native window.
		m_handle = NotesNativeCalls.createControl(0, name, x, new int[] { 0, 0 }, NotesControl.class);
		Listener listener = new Listener()
		{
			public void handleEvent(Event event)
			{
				switch (event.type)
				{
				case SWT.FocusIn:
					activate();
					break;
				case SWT.FocusOut:
					deactivate();
					break;
				case SWT.Resize:
					resizeNative();
					break;
				case SWT.Dispose:
					// Set before closing, so code that checks isDisposing during the close already
					// sees true.
					m_disposing = true;
					closeControl();
					break;
				}
			}
		};
		addListener(SWT.FocusIn, listener);
		addListener(SWT.FocusOut, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.Dispose, listener);
	}

	public int getHandleNative()
	{
		return m_handle;
	}

	public void setHandleNative(int handle)
	{
		m_handle = handle;
	}

	/**
	 * The title of the client's window, shown as the control's tooltip.
	 */
	public void setTitle(String title)
	{
		setToolTipText(title);
	}

	public boolean isDisposing()
	{
		return m_disposing;
	}

	public void activate()
	{
		NotesNativeCalls.activate(m_handle, m_x, true, NotesControl.class);
	}

	public void deactivate()
	{
		// Unlike activate, no handle is passed here.
		NotesNativeCalls.deactivate(m_x, false, NotesControl.class);
	}

	/**
	 * Closes the client's window; returns 1 when the control holds no window any more.
	 */
	public synchronized int closeControl()
	{
		// Zeroing the handle makes a repeated call, such as an explicit close followed by dispose,
		// skip the native close. The method is synchronized so two threads cannot close the same
		// handle twice.
		if (m_handle != 0)
		{
			NotesNativeCalls.close(m_handle, NotesControl.class);
			m_handle = 0;
		}
		return 1;
	}

	private void resizeNative()
	{
		if (m_handle != 0)
		{
			Rectangle r = getClientArea();
			// Passes left, top, right and bottom. For example, an area at x 5, y 3, 200 by 100
			// gives 5, 3, 205, 103.
			NotesNativeCalls.resizeControl(m_handle, r.x, r.y, r.x + r.width, r.y + r.height, NotesControl.class);
		}
	}
}
