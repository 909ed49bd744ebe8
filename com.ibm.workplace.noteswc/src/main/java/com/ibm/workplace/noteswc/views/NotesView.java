/*
 * Shows one client document in a NotesControl and registers the view in a static map under the
 * control's client handle, so getNotesView can find it. The view publishes that document as a
 * NotesOpenDocumentSummary selection. An SWTEmailBrowser is created inside the control on first
 * request and then takes the focus. Disposal removes the registration.
 */
package com.ibm.workplace.noteswc.views;

import com.ibm.workplace.noteswc.browser.EmailBrowser;
import com.ibm.workplace.noteswc.browser.SWTEmailBrowser;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that holds one document of the client: its window, and the e-mail browser when the
 * client shows a MIME mail. The selection is the open document.
 */
public class NotesView extends ViewPart
{
	public static final String ID = "com.ibm.workplace.noteswc.views.NotesView"; //$NON-NLS-1$

	/**
	 * Shared by all views and keyed by client handle. Two views whose controls got the same
	 * handle, including 0, share one entry, and the later one replaces the earlier.
	 */
	private static final Map<Integer, NotesView> s_views = new ConcurrentHashMap<Integer, NotesView>();

	private NotesControl m_control = null;
	private int m_handle = 0;
	private EmailBrowser m_browser = null;
	private final DocumentSelectionProvider m_selectionProvider = new DocumentSelectionProvider();

	/**
	 * The view whose document window has this client handle, or null.
	 */
	public static NotesView getNotesView(int hwnd)
	{
		return s_views.get(hwnd);
	}

	public void createPartControl(Composite parent)
	{
		m_control = new NotesControl(parent, SWT.NONE, 0);
		m_control.setLayout(new FillLayout());
		// The handle is read once here. The registry and the selection keep this value even if the
		// control's handle changes later.
		m_handle = m_control.getHandleNative();
		s_views.put(m_handle, this);
		// The selection is set before the provider is given to the site. No listener is registered
		// yet, so no event is sent; the site reads getSelection instead.
		m_selectionProvider.setSelection(new StructuredSelection(new NotesOpenDocumentSummary(m_handle, getPartName())));
		getSite().setSelectionProvider(m_selectionProvider);
	}

	/**
	 * The browser that shows the document's MIME mail, created the first time the client shows one.
	 */
	public EmailBrowser getEmailBrowser()
	{
		if (m_browser == null)
		{
			// The control is both the browser's parent and its owner. The layout call lets the
			// FillLayout size the new browser at once.
			m_browser = new SWTEmailBrowser(m_control, m_control, false, true);
			m_control.layout();
		}
		return m_browser;
	}

	public void setFocus()
	{
		// Once a browser exists it takes the focus in place of the client window.
		if (m_browser != null)
		{
			m_browser.setFocus();
		} else
		{
			m_control.setFocus();
		}
	}

	public void dispose()
	{
		// The entry is removed under the handle captured at creation, before the part itself is
		// disposed.
		s_views.remove(m_handle);
		super.dispose();
	}

	private static class DocumentSelectionProvider implements ISelectionProvider
	{
		private final ListenerList<ISelectionChangedListener> m_listeners = new ListenerList<ISelectionChangedListener>();
		private ISelection m_selection = StructuredSelection.EMPTY;

		public void addSelectionChangedListener(ISelectionChangedListener listener)
		{
			m_listeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener)
		{
			m_listeners.remove(listener);
		}

		public ISelection getSelection()
		{
			return m_selection;
		}

		public void setSelection(ISelection selection)
		{
			// The selection is stored first and then every listener is told synchronously, even
			// when the selection is unchanged.
			m_selection = selection;
			SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			for (ISelectionChangedListener listener : m_listeners)
			{
				listener.selectionChanged(event);
			}
		}
	}
}
