/*
 * Hosts an embedded mail browser as an SWT composite and connects it to the native mail client.
 * DOM events (context menu, double click, focus, selection) and key events become command ids.
 * Those ids run through NotesNativeCalls.executeCmd on background jobs. Focus, selection and
 * pending reply hotkeys are kept in shared fields that sendStatus reads and posts as an XML
 * request through NotesDispatcherService. Subclasses supply the browser operations: find, print,
 * select, copy, and loading a URL or MIME content. On GTK, installFocusEventListener and
 * removeFocusEventListener are meant to be called as a pair around the widget's life.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.contextmenus.NotesContextMenus;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
 * Subclasses implement the abstract browser operations. The listeners below are protected fields,
 * so a subclass can attach them to its browser's DOM and key events.
 */
public abstract class EmailBrowser extends Composite 
{
	protected abstract boolean executeCommand(String command, boolean bShow, String filter);
	protected abstract void executeFind();
	protected abstract void executeDeselect();
	protected abstract void executeSelectAll();
	protected abstract void executeRefresh();
	protected abstract void executePrintPreview();
	protected abstract void executePrint();
	protected abstract boolean doesSelectionExists();
	protected abstract void copy();
	/**
	 * Records whether a status line message is showing, so that setStatusText(null) knows a clear
	 * is needed.
	 */
	protected void hasStatusText(boolean hasStatus) {
		hasStatusText = hasStatus;
	}

	public AbstractNotesControl getControl() {
		return control;
	}

	public abstract String getSelectedText();
	protected abstract void setBrowserUrl(String url);
	protected abstract void setBrowserMimeContent(String content);
	public abstract Composite getComposite();

	protected static final String ACTION_COPY = "copy";
	protected static final String ACTION_FIND = "find";
	protected static final String ACTION_FINDNEXT = "findnext";
	protected static final String ACTION_DESELECT = "deselect";
	protected static final String ACTION_PREVIEW = "printpreview";
	protected static final String ACTION_PRINT = "print";
	protected static final String ACTION_SELECTALL = "selectall";
	protected static final String ACTION_REFRESH = "refresh";

	//command ids passed to Notes
	protected static final int COMMON_CMD_NAV_NEXT 		        = 0x60000019;
	protected static final int COMMON_CMD_NAV_PREV 		        = 0x6000001A;
	protected static final int COMMON_CMD_NAV_NEXT_SELECTED     = 0x6000001B;
	protected static final int COMMON_CMD_NAV_PREV_SELECTED     = 0x6000001C;
	protected static final int COMMON_CMD_NAV_NEXT_MAIN         = 0x6000001D;
	protected static final int COMMON_CMD_NAV_PREV_MAIN         = 0x6000001E;
	protected static final int COMMON_CMD_NAV_NEXT_UNREAD       = 0x6000001F;
	protected static final int COMMON_CMD_NAV_PREV_UNREAD       = 0x60000020;
	protected static final int COMMON_CMD_OPEN_EDIT 		    = 0x6000006A; 
	protected static final int COMMON_CMD_DELETE 		        = 0x60000005; 
	protected static final int COMMON_CMD_COPY 		            = 0x60000002; 
	protected static final int COMMON_CMD_CLOSE_WINDOW          = 0x60020013; 
	protected static final int SESS_CMD_ADD_DB			        = 0x40020002;

	protected static final int CMD_LAUNCH_URL		     = 0;
	/**
	 * Bit flags OR-ed into the status attribute by sendStatus; focus plus a text selection gives
	 * 3.
	 */
	protected static final int DOC_WCTBROWSER_FOCUS      = 0x00000001;
	protected static final int DOC_WCTBROWSER_SELECTION  = 0x00000002;
	/**
	 * Values for the actionid attribute in sendStatus; 0 there means no hotkey is pending.
	 */
	protected static final int WM_ADDITONAL_KEYSTROKE_COMMAND_REPLY     = 1;
	protected static final int WM_ADDITONAL_KEYSTROKE_COMMAND_REPLYTOALL = 2;
	/**
	 * Only the first character of the localized resource is used, and it is compared directly with
	 * SWT key codes.
	 */
	protected static final char keyStrokeLowerReply = NoteswcPlugin.getResourceString("str.keystroke.reply.lower").charAt(0);
	protected static final char keyStrokeUpperReply = NoteswcPlugin.getResourceString("str.keystroke.reply.upper").charAt(0);

	/**
	 * A raw key code that both key switches accept only when Platform.getOS() is win32.
	 */
	protected static final int WINDOWS_F4 = 115;	
	/**
	 * When true, Tab does not step to unread documents, and focus leaving after a key press
	 * reactivates the hosting control.
	 */
	private boolean tabRO;
	private boolean rightdblclk;
	/**
	 * Set on key press and cleared on release or by lFocusOut, so a release handler can tell
	 * whether the press happened inside this browser.
	 */
	private boolean keydown;
	private boolean hasFocus;
	private boolean hasSelection;
	private boolean hasStatusText;
	private String url;
	private Menu contextMenu;

	/**
	 * Native handle of the DOMBrowser child, found by installFocusEventListener; while it is 0,
	 * removeFocusEventListener does nothing.
	 */
	private int browserHandle;

	/**
	 * Platform double-click time in milliseconds, used both to pair right clicks and to delay the
	 * menu.
	 */
	private long doubleRightclick;
	/**
	 * Guards rightJob and rightTime while doRightClick decides between showing a menu and closing
	 * the window.
	 */
	private Object MUTEX = new Object();
	/**
	 * Time of the first right click of a possible pair; null when no pair is pending.
	 */
	private Date rightTime = null;
	private UIJob rightJob = null;
	//mime content available for selected and opened mail
	private String mimeContent;
	private String tempFilePath;
	//reply flag to pass to Notes
	private boolean isReply;
	//reply-to-all flag to pass to Notes
	private boolean isReplyToAll;



	/**
	 * sendStatus runs first so the host knows the current selection before the menu is built.
	 * Events that are not mouse events leave x and y at 0, and RightJob then falls back to the
	 * cursor position.
	 */
	protected EventListener lContextMenu = new EventListener() {

		public void handleEvent(Event evt) 
		{
			sendStatus();
			int x=0,y=0;
			if(evt instanceof MouseEvent){
				MouseEvent mouseEvent = (MouseEvent)evt;
				x=mouseEvent.getScreenX();
				y=mouseEvent.getScreenY();
			}

			doRightClick(x, y);

		}
	};

	protected EventListener lDblClick = new EventListener() {
		public void handleEvent(Event evt) {
			notesCmd(COMMON_CMD_OPEN_EDIT);
		}
	};
	protected EventListener lFocusIn = new EventListener() {
		public void handleEvent(Event evt) {
			boolean oldFocus = hasFocus;
			// take the real focus state instead of simply assigning true
			hasFocus = hasChildFocus();
			// Posting only on a real change keeps repeated focus events from flooding the
			// dispatcher.
			if (oldFocus != hasFocus)
				sendStatus();
		}
	};
	protected EventListener lFocusOut = new EventListener() {
		public void handleEvent(Event evt) {
			boolean oldFocus = hasFocus;
			// same as focusIn
			hasFocus = hasChildFocus();
			if (oldFocus != hasFocus) {
				// Focus left because of a key pressed inside a tab-restricted document. The
				// hosting control is activated once, and keydown is cleared so a later focus loss
				// does not repeat it.
				if (!hasFocus && tabRO) {
					if (keydown) {
						keydown = false;
						control.activate();
					} 
				}
				sendStatus();
			}
		}
	};
	
	/**
	 * Each run compares the browser selection with hasSelection and reports a change through
	 * lSelection. It reschedules itself every 200 ms until the widget is disposed.
	 */
	protected Runnable macAndLinuxRunnable = null;

	protected KeyListener lKeys = new KeyListener() {
		public void keyPressed(KeyEvent e) {
			//on the mac the escape-key is swallowed here
			if (NoteswcPluginUtil._isMacPlatform && e.keyCode == SWT.ESC) {
				e.doit = false;
			}

			keydown = true;

			//check for hotkeys for reply and replyToAll
			if (NoteswcPlugin.isEnableAdditionalKeyStrokes() && NoteswcPluginUtil._isMacPlatform && (e.stateMask&SWT.COMMAND) != 0
					&& (e.keyCode == keyStrokeLowerReply || e.keyCode == keyStrokeUpperReply))
			{
				if ((e.stateMask&SWT.SHIFT) != 0)
					isReplyToAll = true;
				else
					isReply = true;

				Runnable runnable = new Runnable() {
					public void run() {
						sendStatus();
					}
				};
				getDisplay().asyncExec(runnable);
				e.doit=false;
			}
		}

		public void keyReleased(KeyEvent e) {
			// send runs before keydown is cleared, so its Tab checks still see that the press
			// happened here.
			send(e);

			//clean up after quick typing
			if(NoteswcPluginUtil._isMacPlatform) {
				Display.getDefault().setCursorLocation(Display.getDefault().getCursorLocation());
			}

			keydown = false;
		}

		// Maps key combinations to command ids. stateMask is compared for equality, so an extra
		// modifier matches no branch: Shift+Enter gives NAV_NEXT_MAIN, but Ctrl+Shift+Enter leaves
		// cmd at 0 and the key goes to the browser.
		private void send(KeyEvent e) {
			//check for hotkeys for reply and replyToAll
			if (NoteswcPlugin.isEnableAdditionalKeyStrokes() && !NoteswcPluginUtil._isMacPlatform && (e.stateMask&SWT.CONTROL) != 0
					&& (e.keyCode == keyStrokeLowerReply || e.keyCode == keyStrokeUpperReply))
			{
				if ((e.stateMask&SWT.SHIFT) != 0)
					isReplyToAll = true;
				else
					isReply = true;

				Runnable runnable = new Runnable() {
					public void run() {
						sendStatus();
					}
				};
				getDisplay().asyncExec(runnable);
				// A reply hotkey posts only the status and sends no navigation command.
				return;
			}

			//check for other hotkeys
			int cmd = 0;
			if(e.stateMask == SWT.SHIFT) 
			{
				switch (e.keyCode) {
				case SWT.BS:
					cmd = COMMON_CMD_NAV_PREV_MAIN;
					break;
				case SWT.CR:
					cmd = COMMON_CMD_NAV_NEXT_MAIN;
					break;
				case SWT.TAB:
					// Tab navigates only if its press was seen by this listener and tab traversal
					// is not restricted; otherwise it falls through to the browser.
					if (keydown && !tabRO)
						cmd = COMMON_CMD_NAV_PREV_UNREAD;
					break;
				case SWT.F3:
					cmd = COMMON_CMD_NAV_PREV_SELECTED;
					break;
				case SWT.F4:
					cmd = COMMON_CMD_NAV_PREV_UNREAD;
					break;
				case WINDOWS_F4:
					//special windows f4 handling
					if(Platform.getOS().equalsIgnoreCase("win32"))
					{
						cmd = COMMON_CMD_NAV_PREV_UNREAD;
					}
					break;
				}
			} 
			else if (e.stateMask == SWT.CONTROL)
			{
				switch (e.keyCode) {
				case 'e':
				case 'E':
					cmd = COMMON_CMD_OPEN_EDIT;
					break;
				case 'o':
				case 'O':
					cmd = SESS_CMD_ADD_DB;
					break;
				}
				// Runs after the letter switch, so Ctrl+Insert overrides a command chosen
				// there.
				switch (e.keyCode) {
				case SWT.INSERT:
					cmd = COMMON_CMD_COPY;
					break;
				}
			}
			else if (e.stateMask == SWT.NONE) 
			{
				switch (e.keyCode) {
				case SWT.CR:
					cmd = COMMON_CMD_NAV_NEXT;
					break;
				case SWT.BS:
					cmd = COMMON_CMD_NAV_PREV;
					break;
				case SWT.TAB:
					if (keydown && !tabRO)
						cmd = COMMON_CMD_NAV_NEXT_UNREAD;
					break;
				case SWT.ESC:
					cmd = COMMON_CMD_CLOSE_WINDOW;
					break;
				case SWT.F3:
					cmd = COMMON_CMD_NAV_NEXT_SELECTED;
					break;
				case SWT.F4:
					cmd = COMMON_CMD_NAV_NEXT_UNREAD;
					break;
				case WINDOWS_F4:
					// special windows f4 handling
					if(Platform.getOS().equalsIgnoreCase("win32"))
					{
						cmd = COMMON_CMD_NAV_NEXT_UNREAD;
					}
					break;
				case SWT.DEL:
					// Delete becomes a command only when the hosting control was created with
					// SWT.NO_FOCUS.
					if (control != null && (control.getStyle() & SWT.NO_FOCUS) != 0)
						cmd = COMMON_CMD_DELETE;
					break;
				case SWT.F5: // suppress default F5 handling
					e.doit = false;
					break;
				}				
			}
			// A cmd of 0 means the key has no mapping and is left to the browser. A mapped key is
			// consumed and run asynchronously.
			if (cmd != 0) {
				e.doit = false;
				notesCmd(cmd);
			}
		}
	};
	/**
	 * Also called with a null event by macAndLinuxRunnable, so it must not use evt.
	 */
	protected EventListener lSelection = new EventListener() {
		public void handleEvent(Event evt) {
			sendStatus();
		}
	};
	/**
	 * used in doRightClick(). Needed as we have to postpone showing the menu if
	 * we also have to wait for a double click
	 * 
	 */
	private class RightJob extends UIJob {
		int x;
		int y;

		public RightJob(int x, int y) {
			super("Right Click");
			// A system job is hidden from the progress UI.
			setSystem(true);
			this.x=x;
			this.y=y;
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			// doRightClick cancels this job when another right click arrives; a job that has
			// already started still sees the cancel here and drops it.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			// The previous menu is disposed so only one context menu exists at a time.
			if ((contextMenu != null) && (!contextMenu.isDisposed()))
			{
				contextMenu.dispose();
			}

			// The menu is rebuilt for each click from the hosting control's native handle; a null
			// result shows nothing.
			contextMenu = NotesContextMenus.getMenu(
					"com.ibm.notes.client.emailbrowser",
					EmailBrowser.this,
					4332,
					control.getHandleNative());

			if (contextMenu != null) {

				//Determine location:
				//use the event position, or the cursor position if none was given

				int menuX=x;
				int menuY=y;

				// An event at 0,0, such as a non-mouse context menu event, is placed at the
				// current cursor position instead.
				if (menuX <= 0 || menuY <= 0){
					Point loc=getDisplay().getCursorLocation();
					menuX = loc.x;
					menuY = loc.y;
				}

				contextMenu.setLocation(menuX, menuY);
				contextMenu.setVisible(true);

			}
			// Clearing rightTime makes the next right click start a new pair rather than count as
			// a double click.
			rightTime = null;
			return Status.OK_STATUS;
		}		
	}



	/**
	 * @param parent
	 *            the parent composite
	 * @param tabRO
	 *            if tab traversal into document is restricted
	 */
	public EmailBrowser(Composite parent, AbstractNotesControl control, boolean tabRO, boolean rightdblclk) {
		super(parent, SWT.NONE);
		this.tabRO = tabRO;
		keydown = false;
		hasFocus = false;
		hasSelection = false;
		hasStatusText = false;
		this.rightdblclk = rightdblclk;
		// Read once at construction; a later change to the platform setting is not picked up.
		this.doubleRightclick = parent.getDisplay().getDoubleClickTime();
		contextMenu = null;
		this.control = control;
		mimeContent = null;
		tempFilePath = null;

		// hasSelection is updated before lSelection runs, so the sendStatus reached through it
		// sees no change and does not call updateTextSelection.
		macAndLinuxRunnable = new Runnable() {
			public void run() {
				if (isDisposed())
					return;
				boolean selectionExists = doesSelectionExists();
				if (selectionExists != hasSelection) {
					hasSelection = selectionExists;
					lSelection.handleEvent(null);					
				}
				getDisplay().timerExec(200, this);
			}
		};
	}
	/**
	 * The hosting control; its native handle identifies this browser in status requests, context
	 * menus and view lookups.
	 */
	private AbstractNotesControl control;

	/**
	 * Null or empty ids are ignored. The rest run later on the UI thread, and the ACTION_ ids
	 * match without regard to case. Any other id goes to the abstract executeCommand with bShow
	 * false and no filter.
	 */
	public void executeCommand(final String actionId) {
		if (actionId == null || (actionId != null && actionId.length() == 0)) {
			return;
		}

		UIJob runner = new UIJob(NotesWcLogger.getResourceString("str.notes.emailbrowser.executebrowsercommand")) {

			public IStatus runInUIThread(IProgressMonitor monitor) {

				if (ACTION_COPY.equalsIgnoreCase(actionId)) {
					// With no selection, the whole document is copied by selecting all, copying,
					// then deselecting; copy works on the selection, so this order is required.
					if (doesSelectionExists())
						copy();
					else {
						executeSelectAll();
						copy();
						executeDeselect();
					}
				} else if (ACTION_FIND.equalsIgnoreCase(actionId)) {
					executeFind();
				} else if (ACTION_FINDNEXT.equalsIgnoreCase(actionId)) {
					executeFind();
				} else if (ACTION_DESELECT.equalsIgnoreCase(actionId)) {
					// Deselect, select all and refresh can change the selection, so the status is
					// posted again after each.
					executeDeselect();
					sendStatus();
				} else if (ACTION_SELECTALL.equalsIgnoreCase(actionId)) {
					executeSelectAll();
					sendStatus();
				} else if (ACTION_REFRESH.equalsIgnoreCase(actionId)) {
					executeRefresh();
					sendStatus();
				} else if (ACTION_PREVIEW.equalsIgnoreCase(actionId)) {
					executePrintPreview();
				} else if (ACTION_PRINT.equalsIgnoreCase(actionId)) {
					executePrint();
				} else {
					//the return value is ignored here
					executeCommand(actionId, false, null);
				}
				return Status.OK_STATUS;
			}
		};
		runner.setSystem(true);
		runner.schedule();
	}

	/**
	 * check if one url is relative to the other
	 */
	protected String getRelativeLink(String url, String relative) {
		if (url == null || relative == null)
			return null;
		String url_lowercase = url.toLowerCase();
		if (url_lowercase.startsWith("file:/")) {
			// Any run of slashes after file: becomes exactly two before the string is decoded and
			// parsed.
			url = url.replaceFirst("file:/+", "file://");
		}
		try {
			URL urlObject = new URL(URLDecoder.decode(url, "UTF-8"));
			String myFile = urlObject.getFile();
			// Backslashes are turned into forward slashes in both strings so that Windows-style
			// paths compare equally.
			myFile = myFile.replaceAll("\\\\+", "/");
			int index = myFile.lastIndexOf('/');
			if (index > 0) {
				relative = relative.replaceAll("\\\\+", "/");
				String subpath = myFile.substring(0, index + 1);
				int index2 = relative.indexOf(subpath);
				if (index2 >= 0) {
					return relative.substring(index2 + subpath.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * check if the focus control lies inside this browser
	 */
	protected boolean hasChildFocus() {
		Control focusControl = getShell().getDisplay().getFocusControl();
		if (focusControl == null)
			return false;
		Composite parent = focusControl.getParent();
		while (parent != null && parent != this) {
			// stop at the shell, the focus is outside of this browser
			if (parent instanceof Shell) {
				parent = null;
				break;
			}
			parent = parent.getParent();
		}
		return parent != null;
	}

	/**
	 * on Gtk register the focus handler on the native browser widget
	 */
	protected void installFocusEventListener() {
		// Only GTK needs this. Elsewhere, browserHandle stays 0 and removal is skipped.
		if (!SWT.getPlatform().equalsIgnoreCase("gtk"))
			return;
		Composite composite = getComposite();
		if (composite == null)
			return;
		Control[] children = composite.getChildren();
		Control browser = null;
		for (int i = 0; i < children.length; i++) {
			// The first child whose class name ends in DOMBrowser is used, and its handle is kept
			// for removeFocusEventListener.
			if (children[i].getClass().getName().endsWith("DOMBrowser")) {
				browser = children[i];
				browserHandle = NotesBootstrap.getNotesBootstrap().getControlHandle(browser);
				break;
			}
		}
		if (browser != null)
			NotesNativeCalls.addFocusListenerForNativeBrowser(browserHandle, this);
	}

	/**
	 * check if both urls point to the same file
	 */
	protected boolean isSameFile(String one, String other) {
		// Slash runs are normalized only when both strings are file URLs. A decode or parse
		// failure gives false. URL.sameFile ignores the fragment, so a.html#x and a.html count as
		// the same file.
		if (one == null || other == null)
			return false;
		if (one.startsWith("file:/") && other.startsWith("file:/")) {
			one = one.replaceFirst("file:/+", "file://");
			other = other.replaceFirst("file:/+", "file://");
		}
		try {
			URL fileOne = new URL(URLDecoder.decode(one, "UTF-8"));
			URL fileOther = new URL(URLDecoder.decode(other, "UTF-8"));
			return fileOther.sameFile(fileOne);
		} catch (Exception e) {
			return false;
		}
	}



	/**
	 * ensure that the handler to get the Gtk focus is removed
	 */
	protected void removeFocusEventListener() {
		if (!SWT.getPlatform().equalsIgnoreCase("gtk"))
			return;
		if (browserHandle == 0)
			return;
		NotesNativeCalls.removeFocusListenerForNativeBrowser(browserHandle, this);
	}

	/**
	 * For example, with a selection, focus and a pending reply, the posted request has status="3"
	 * and actionid="1". Without a native handle it returns before the reply flags are read, so
	 * they stay pending. If both flags are set, reply wins and replyToAll waits for the next call.
	 */
	protected void sendStatus() {
		//no native handle, nothing to report
		int hWnd = control.getHandleNative();
		if (hWnd == 0)
			return;
		int status = 0;
		int actionId = 0;
		boolean selectionExists = doesSelectionExists();
		// The view selection is swapped only on a change of selection state, not on every status
		// post.
		if (selectionExists != hasSelection) {
			hasSelection = selectionExists;
			updateTextSelection();
		}
		if (selectionExists)
			status |= DOC_WCTBROWSER_SELECTION;
		if (hasFocus)
			status |= DOC_WCTBROWSER_FOCUS;

		if (isReply) {
			actionId = WM_ADDITONAL_KEYSTROKE_COMMAND_REPLY;
			isReply = false; 
		} else if (isReplyToAll) {
			actionId = WM_ADDITONAL_KEYSTROKE_COMMAND_REPLYTOALL;
			isReplyToAll = false; 
		}

		try {
			StringBuffer buf = new StringBuffer("<request><emailbrowser");
			buf.append(" status=\"" + status + "\"");
			buf.append(" hWnd=\"" + hWnd + "\"");
			buf.append(" actionid=\"" + actionId + "\""); 
			buf.append("></emailbrowser>");
			buf.append("</request>");
			NotesDispatcherService.getInstance().postMessage(buf.toString());
		} catch (Throwable e) {
		}
	}

	/**
	 * display the text of the status bar and remember to remove it before
	 * switch off
	 * 
	 * @param statusText
	 */
	public void setStatusText(String statusText) {
		// A null text with nothing shown does nothing. hasStatusText changes only when a status
		// line manager exists, so a failed clear is retried on the next null call.
		if (statusText == null && hasStatusText == false)
			return;
		WorkbenchWindow window = (WorkbenchWindow) NoteswcPluginUtil.getPrimaryWindow();
		StatusLineManager manager = null;
		if (window != null)
			manager = window.getStatusLineManager();
		if (statusText == null) {
			// clean
			if (manager != null) {
				manager.setMessage("");
				hasStatusText = false;
			}
		} else if (manager != null) {
			manager.setMessage(statusText);
			hasStatusText = true;
		}
	}

	public void setUrl(String newUrl) {
		url = newUrl;
		setBrowserUrl(newUrl);
		// Marks the hosting control as showing MIME mail; the flag is set to true on each call and
		// never cleared here.
		control.setData("isMimeMail", true);
	}

	/**
	 * inform Notes about changes on the text selection
	 */
	private void updateTextSelection() {
		NotesView notesView = NotesView.getNotesView(control.getHandleNative());
		if (notesView == null)
			return;
		IWorkbenchPartSite site = notesView.getSite();
		if (site == null)
			return;
		ISelectionProvider provider = site.getSelectionProvider();
		if (provider == null)
			return;
		ISelection selection = provider.getSelection();
		NotesOpenDocumentSummary object = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			if (sel.size() != 1)
				return;
			Object current = sel.getFirstElement();
			boolean text = doesSelectionExists();
			if ((current instanceof NotesEmailBrowserText) && (!text)) {
				object = new NotesOpenDocumentSummary();
				object.copyData((NotesEmailBrowserText) current);
			} else if ((current instanceof NotesOpenDocumentSummary) && text) {
				object = new NotesEmailBrowserText();
				object.copyData((NotesOpenDocumentSummary) current);
			}
		}
		if (object != null) {
			provider.setSelection(new StructuredSelection(object));
		}
	}




	/**
	 * handler, that is called by our native code, to register if the
	 * Browser-Class really does have the focus
	 */
	private int macFocusProc(int message, final int wParam, final int lParam) {
		Runnable myRunnable = new Runnable() {
			public void run() {
				if (isDisposed())
					return;
				boolean currentFocus = hasChildFocus();
				if (currentFocus != hasFocus) {
					hasFocus = currentFocus;
					sendStatus();
				}
			}
		};
		getDisplay().asyncExec(myRunnable);
		return -9874;
	}

	/**
	 * focus handler for the native browser widget on GTK+
	 * 
	 * @param focusIn
	 * @return 0
	 */
	private int linuxFocusProc(boolean focusIn) {
		// A focus loss while the context menu is open is ignored, so showing the menu does not
		// report the document as unfocused.
		if (contextMenu != null && (!contextMenu.isDisposed()) && contextMenu.isVisible() && (!focusIn))
			return 0;
		// post an event to our browsercontent
		// will finally activate sendStatus
		Runnable myRunnable = new Runnable() {
			public void run() {
				if (isDisposed())
					return;
				// A focus gain is taken as reported. A focus loss is re-checked, because focus may
				// only have moved to another child of this browser.
				boolean currentFocus = focusIn;
				if (!focusIn)
					currentFocus = hasChildFocus();
				if (currentFocus != hasFocus) {
					hasFocus = currentFocus;
					sendStatus();
				}
			}
		};
		getDisplay().asyncExec(myRunnable);
		return 0;
	}
	/**
	 * Returns the last tracked focus state, which can lag behind the display until queued focus
	 * runnables have run.
	 */
	public boolean hasDocFocus()
	{
		return hasFocus;
	}
	
	public void setMimeContent(String content) {
		mimeContent = content;
		// The stored copy is what getMimeContent returns; the subclass receives the same value to
		// render.
		setBrowserMimeContent(mimeContent);
	}
	public String getMimeContent() {
		return mimeContent;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}
	public void setTempFilePath(String content) {
		tempFilePath = content;
	}


	protected void doRightClick(int x, int y)
	{
		// prevent two menus from popping up on a double click
		synchronized (MUTEX) {
			// A pending menu is always cancelled first. Without double-click mode, the new job is
			// not stored, so a later click cannot cancel it.
			if (rightJob != null)
				rightJob.cancel();
			Date now = new Date();
			if (!rightdblclk) {
				new RightJob(x,y).schedule();
			} else if (rightTime == null) {
				rightJob = new RightJob(x,y);
				// The menu waits two milliseconds longer than the double-click time, so it appears
				// only after a second click could no longer arrive: 500 ms gives 502 ms.
				rightJob.schedule(doubleRightclick + 2);
				rightTime = now;
			} else {
				// Milliseconds since the first right click; a second click within the platform
				// double-click time cancels the pending menu and sends close-window instead.
				// Example: with a 500 ms double-click time, a click 300 ms after the first closes
				// the window; one 600 ms after it, arriving before the pending menu showed, waits
				// for a menu of its own in place of the cancelled one.
				long interval = now.getTime() - rightTime.getTime();
				if (interval <= doubleRightclick) {
					rightJob = null;
					rightTime = null;
					notesCmd(COMMON_CMD_CLOSE_WINDOW);
				} else {
					rightJob = new RightJob(x,y);
					rightJob.schedule(doubleRightclick + 2);
					rightTime = now;
				}
			}
		}
	}
	/**
	 * Runs the command on a background system job rather than the UI thread. The caller gets no
	 * result, and the command may run after later UI events.
	 */
	protected void notesCmd(final int id) {
		Job job = new Job(NotesWcLogger.getResourceString("str.notes.emailbrowser.executecommand")) {
			protected IStatus run(IProgressMonitor monitor) {
				NotesNativeCalls.executeCmd(id, EmailBrowser.class);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Sets the flag without posting a status, unlike the focus listeners.
	 */
	protected void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}
}
