/*
 * Hosts an SWT browser that fills this composite and drives the page with JavaScript. After each
 * page load it injects a script that reports context-menu, double-click, focus, blur and
 * selection-change events to the browser function noteswcEvent. Those calls are queued to the UI
 * thread and dispatched in pageEvent to the inherited listeners. Find, select, copy, print and
 * editing commands are scripts run in the page. The page's status text reaches setStatusText, with
 * an empty text turned into null.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MouseEvent;

/**
 * The e-mail browser over the SWT browser. The page reports its events through a browser
 * function to the DOM listeners of EmailBrowser.
 */
public class SWTEmailBrowser extends EmailBrowser
{
	/**
	 * The name the page calls. It must match the function name LISTEN_SCRIPT uses, or the page's
	 * events are lost.
	 */
	private static final String EVENT_FUNCTION = "noteswcEvent"; //$NON-NLS-1$
	/** Joins the page's events to the browser function, once a page. Scripts that change the page
	 * are evaluated, not executed, so that they are done before the status is read. */
	private static final String LISTEN_SCRIPT = "if (!window.noteswcListening) { window.noteswcListening = true;"
			+ "document.addEventListener('contextmenu', function(e) { e.preventDefault(); noteswcEvent('contextmenu', e.screenX, e.screenY); });"
			+ "document.addEventListener('dblclick', function() { noteswcEvent('dblclick'); });"
			+ "window.addEventListener('focus', function() { noteswcEvent('focusin'); });"
			+ "window.addEventListener('blur', function() { noteswcEvent('focusout'); });"
			+ "document.addEventListener('selectionchange', function() { noteswcEvent('selection'); }); }"; //$NON-NLS-1$

	/**
	 * The only child of this composite, so the FillLayout set in the constructor gives it the
	 * whole area.
	 */
	private final Browser m_browser;
	/**
	 * The last non-empty search text. It is kept so that find repeats after the selection is
	 * cleared.
	 */
	private String m_findText = null;

	public SWTEmailBrowser(Composite parent, AbstractNotesControl control, boolean tabRO, boolean rightdblclk)
	{
		super(parent, control, tabRO, rightdblclk);
		setLayout(new FillLayout());
		m_browser = new Browser(this, SWT.NONE);
		m_browser.addKeyListener(lKeys);
		// SWT defines this function in every page the browser loads, so LISTEN_SCRIPT can call it
		// on each new page.
		new BrowserFunction(m_browser, EVENT_FUNCTION)
		{
			public Object function(final Object[] args)
			{
				// handled after the page's call has returned
				getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						if (!isDisposed())
						{
							pageEvent(args);
						}
					}
				});
				return null;
			}
		};
		m_browser.addProgressListener(new ProgressAdapter()
		{
			public void completed(ProgressEvent event)
			{
				// Runs after every completed load. The window.noteswcListening flag keeps a second
				// completion of the same page from adding the listeners twice.
				m_browser.execute(LISTEN_SCRIPT);
			}
		});
		m_browser.addStatusTextListener(new StatusTextListener()
		{
			public void changed(StatusTextEvent event)
			{
				// An empty or missing status is passed on as null, never as "".
				setStatusText(event.text == null || event.text.length() == 0 ? null : event.text);
			}
		});
		installFocusEventListener();
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				// Paired with installFocusEventListener above, so the focus listener does not
				// outlive the widget.
				removeFocusEventListener();
			}
		});
		// Only on platforms other than Windows is the inherited macAndLinuxRunnable scheduled, 200
		// ms after construction.
		if (!"win32".equalsIgnoreCase(Platform.getOS())) //$NON-NLS-1$
		{
			getDisplay().timerExec(200, macAndLinuxRunnable);
		}
	}

	/**
	 * args[0] is the event type. For "contextmenu", args[1] and args[2] are the screen position;
	 * SWT passes JavaScript numbers as Number objects, hence the Number cast. The other listeners
	 * get a null event, and unknown types are ignored.
	 */
	private void pageEvent(Object[] args)
	{
		String type = (String) args[0];
		if ("contextmenu".equals(type)) //$NON-NLS-1$
		{
			lContextMenu.handleEvent(mouseEvent(((Number) args[1]).intValue(), ((Number) args[2]).intValue()));
		} else if ("dblclick".equals(type)) //$NON-NLS-1$
		{
			lDblClick.handleEvent(null);
		} else if ("focusin".equals(type)) //$NON-NLS-1$
		{
			lFocusIn.handleEvent(null);
		} else if ("focusout".equals(type)) //$NON-NLS-1$
		{
			lFocusOut.handleEvent(null);
		} else if ("selection".equals(type)) //$NON-NLS-1$
		{
			lSelection.handleEvent(null);
		}
	}

	/**
	 * A DOM mouse event that carries the screen position of the page's event.
	 */
	private static Event mouseEvent(final int screenX, final int screenY)
	{
		// Only getScreenX and getScreenY give values; every other method of the proxy returns
		// null.
		return (Event) Proxy.newProxyInstance(SWTEmailBrowser.class.getClassLoader(), new Class[] { MouseEvent.class },
				new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if ("getScreenX".equals(method.getName())) //$NON-NLS-1$
							return screenX;
						if ("getScreenY".equals(method.getName())) //$NON-NLS-1$
							return screenY;
						return null;
					}
				});
	}

	private static String quote(String s)
	{
		// Backslashes are doubled first so the escapes added later are not doubled again. For
		// example, it's becomes 'it\'s'.
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
	}

	protected boolean executeCommand(String command, boolean bShow, String filter)
	{
		// SWT's evaluate runs the text as a function body, hence the return. The call counts as
		// done only when the script returns the boolean true; any other result gives false.
		return Boolean.TRUE.equals(m_browser.evaluate("return document.execCommand(" + quote(command) + ", " + bShow
				+ ", " + (filter == null ? "null" : quote(filter)) + ");"));
	}

	/**
	 * Finds the next occurrence of the selected text, or of the text found last.
	 */
	protected void executeFind()
	{
		// Example: with "abc" selected, "abc" is stored and found. A later call with nothing
		// selected searches "abc" again. If no text was ever selected, nothing happens.
		String text = getSelectedText();
		if (text != null && text.length() > 0)
		{
			m_findText = text;
		}
		if (m_findText != null)
		{
			m_browser.evaluate("window.find(" + quote(m_findText) + ");");
		}
	}

	protected void executeDeselect()
	{
		m_browser.evaluate("window.getSelection().removeAllRanges();");
	}

	protected void executeSelectAll()
	{
		m_browser.evaluate("window.getSelection().selectAllChildren(document.body);");
	}

	protected void executeRefresh()
	{
		m_browser.refresh();
	}

	/**
	 * Print preview and print run the same script.
	 */
	protected void executePrintPreview()
	{
		// the browser's print dialog shows the preview
		m_browser.execute("window.print();");
	}

	protected void executePrint()
	{
		m_browser.execute("window.print();");
	}

	protected boolean doesSelectionExists()
	{
		return Boolean.TRUE.equals(m_browser.evaluate("return window.getSelection().toString().length > 0;"));
	}

	/**
	 * Puts the selected text on the clipboard; pages may not write the clipboard themselves.
	 */
	protected void copy()
	{
		// A clipboard is made, filled with the selected text and disposed on each call.
		Clipboard clipboard = new Clipboard(getDisplay());
		clipboard.setContents(new Object[] { getSelectedText() }, new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	public String getSelectedText()
	{
		return (String) m_browser.evaluate("return window.getSelection().toString();");
	}

	protected void setBrowserUrl(String url)
	{
		m_browser.setUrl(url);
	}

	protected void setBrowserMimeContent(String content)
	{
		// The content is loaded as the page's HTML, not as a URL.
		m_browser.setText(content);
	}

	public Composite getComposite()
	{
		// The composite itself, which holds the browser.
		return this;
	}
}
