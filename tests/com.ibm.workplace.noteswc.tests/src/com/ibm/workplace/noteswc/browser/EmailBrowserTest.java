package com.ibm.workplace.noteswc.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.UI;
import com.ibm.workplace.noteswc.contextmenus.NotesContextMenus;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;
import com.ibm.workplace.noteswc.swt.NotesControl;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The e-mail browser as the document view creates it. */
public class EmailBrowserTest
{
	/**
	 * window.print is replaced so that printing appends " printed" to the title instead of opening
	 * a dialog. The elements p, w and e are the targets for select(), and e is editable so that
	 * bold can change it. "figures" occurs at offsets 10 and 32 of p's text.
	 */
	private static final String PAGE = "<html><head><title>mail</title><script>window.print = function() { document.title += ' printed'; };</script>"
			+ "</head><body><p id='p'>Quarterly figures attached. The figures are <b id='w'>final</b>.</p><div id='e' contenteditable='true'>draft</div></body></html>";

	private NotesView view;
	private EmailBrowser browser;
	private Browser page;

	@BeforeEach
	public void showMail() throws Exception
	{
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		view = (NotesView) workbenchPage.showView(NotesView.ID);
		browser = view.getEmailBrowser();
		page = (Browser) browser.getChildren()[0];
		load(browser, PAGE);
	}

	private static void load(EmailBrowser browser, String html)
	{
		Browser page = (Browser) browser.getChildren()[0];
		browser.setMimeContent(html);
		// Waits until the content exists and window.noteswcListening is true, so that events fired
		// by a test are not sent before that flag is up.
		assertTrue(UI.waitFor(() -> Boolean.TRUE.equals(page.evaluate("return document.getElementById('p') != null && window.noteswcListening === true;"))));
	}

	private void select(String id)
	{
		// Makes a range over the element's contents the page's only selection.
		page.evaluate("var r = document.createRange(); r.selectNodeContents(document.getElementById('" + id
				+ "')); getSelection().removeAllRanges(); getSelection().addRange(r);");
	}

	private static String cmd(int id)
	{
		return "executeCmd[" + id + ", ";
	}

	/**
	 * Sends KeyDown then KeyUp with the same fields and returns the KeyUp event, so the caller can
	 * check whether doit was cleared, that is, whether the key was consumed.
	 */
	private static Event key(Control target, int keyCode, char character, int state)
	{
		Event e = new Event();
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = state;
		target.notifyListeners(SWT.KeyDown, e);
		Event up = new Event();
		up.keyCode = keyCode;
		up.character = character;
		up.stateMask = state;
		target.notifyListeners(SWT.KeyUp, up);
		return up;
	}

	@Test
	public void keysBecomeClientCommands()
	{
		int[][] keys = { { SWT.CR, 0, 0x60000019 }, { SWT.BS, 0, 0x6000001A }, { SWT.TAB, 0, 0x6000001F },
				{ SWT.ESC, 0, 0x60020013 }, { SWT.F3, 0, 0x6000001B }, { SWT.F4, 0, 0x6000001F },
				{ SWT.CR, SWT.SHIFT, 0x6000001D }, { SWT.BS, SWT.SHIFT, 0x6000001E }, { SWT.TAB, SWT.SHIFT, 0x60000020 },
				{ SWT.F3, SWT.SHIFT, 0x6000001C }, { SWT.F4, SWT.SHIFT, 0x60000020 }, { 'e', SWT.CONTROL, 0x6000006A },
				{ 'o', SWT.CONTROL, 0x40020002 }, { SWT.INSERT, SWT.CONTROL, 0x60000002 } };
		for (int[] k : keys)
		{
			int mark = UI.mark();
			// For Ctrl+letter the character is the control code: 'e' & 0x1f = 5, 'o' & 0x1f = 15.
			Event e = key(page, k[0], k[0] == 'e' || k[0] == 'o' ? (char) (k[0] & 0x1f) : 0, k[1]);
			assertNotNull(UI.call(mark, cmd(k[2])), Integer.toHexString(k[0]));
			assertFalse(e.doit);
		}
		int mark = UI.mark();
		// F5, Delete, a plain x and Shift+Q must send no command. The 300 ms spin gives any late
		// asynchronous call time to show up before the check.
		assertFalse(key(page, SWT.F5, (char) 0, 0).doit);
		key(page, SWT.DEL, (char) 127, 0);
		key(page, 'x', 'x', 0);
		key(page, 'q', 'Q', SWT.SHIFT);
		UI.spin(300);
		assertNull(UI.call(mark, "executeCmd["));

		// read-only tab traversal, and Delete on a control that takes no focus
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		NotesControl control = new NotesControl(shell, SWT.NO_FOCUS, 0);
		control.setLayout(new FillLayout());
		SWTEmailBrowser readOnly = new SWTEmailBrowser(control, control, true, false);
		Control other = readOnly.getChildren()[0];
		mark = UI.mark();
		key(other, SWT.TAB, '\t', 0);
		key(other, SWT.TAB, '\t', SWT.SHIFT);
		key(other, SWT.DEL, (char) 127, 0);
		// The three presses together must send exactly one executeCmd, with the id 0x60000005.
		assertNotNull(UI.call(mark, cmd(0x60000005)));
		assertEquals(1, UI.since(mark).stream().filter(c -> c.startsWith("executeCmd")).count());
		shell.dispose();
	}

	@Test
	public void replyHotkeysGoWithTheNextStatus()
	{
		int handle = browser.getControl().getHandleNative();
		// The actionid sent is 1 for Ctrl+R, 2 for Ctrl+Shift+R and 0 for a plain sendStatus;
		// character 18 is the control code of 'r'.
		String status = " hWnd=\"" + handle + "\" actionid=\"";
		NoteswcPlugin.getDefault().getPreferenceStore().setValue(NoteswcPlugin.PREF_ADDITIONAL_KEYSTROKES, false);
		int mark = UI.mark();
		key(page, 'r', (char) 18, SWT.CONTROL);
		UI.spin(200);
		assertNull(UI.call(mark, "<emailbrowser"));

		NoteswcPlugin.getDefault().getPreferenceStore().setValue(NoteswcPlugin.PREF_ADDITIONAL_KEYSTROKES, true);
		try
		{
			key(page, 'r', (char) 18, SWT.CONTROL);
			assertNotNull(UI.call(mark, status + "1\">"));
			key(page, 'r', (char) 18, SWT.CONTROL | SWT.SHIFT);
			assertNotNull(UI.call(mark, status + "2\">"));
			// A new mark, so the checks below cover only the status sent after the hotkeys:
			// actionid is back to 0, and the hotkeys sent no executeCmd.
			mark = UI.mark();
			browser.sendStatus();
			assertNotNull(UI.call(mark, status + "0\">"));
			assertNull(UI.call(mark, "executeCmd["));
		} finally
		{
			// Puts the preference back off so that other tests start from it.
			NoteswcPlugin.getDefault().getPreferenceStore().setValue(NoteswcPlugin.PREF_ADDITIONAL_KEYSTROKES, false);
		}
	}

	@Test
	public void statusAndSelectionFollowThePage()
	{
		int handle = browser.getControl().getHandleNative();
		// Clears the focus flag, so the direct call of the focus-in handler (with a null event)
		// starts from unfocused and must report status 1.
		browser.setHasFocus(false);
		int mark = UI.mark();
		page.setFocus();
		browser.lFocusIn.handleEvent(null);
		assertNotNull(UI.call(mark, "<emailbrowser status=\"1\" hWnd=\"" + handle + "\" actionid=\"0\">"));

		mark = UI.mark();
		browser.executeCommand("selectall");
		assertTrue(UI.waitFor(() -> ((IStructuredSelection) view.getSite().getSelectionProvider().getSelection())
				.getFirstElement() instanceof NotesEmailBrowserText));
		assertNotNull(UI.call(mark, "<emailbrowser status=\"3\" hWnd=\"" + handle + "\""));
		Object selected = ((IStructuredSelection) view.getSite().getSelectionProvider().getSelection()).getFirstElement();
		assertSame(NotesEmailBrowserText.class, selected.getClass());
		assertEquals(handle, ((NotesOpenDocumentSummary) selected).getHandle());

		// Compares the exact class because NotesEmailBrowserText is itself a
		// NotesOpenDocumentSummary (see the cast above).
		browser.executeCommand("deselect");
		assertTrue(UI.waitFor(() -> ((IStructuredSelection) view.getSite().getSelectionProvider().getSelection())
				.getFirstElement().getClass() == NotesOpenDocumentSummary.class));

		// a control without a client window reports nothing
		NotesControl control = (NotesControl) browser.getControl();
		// Handle 0 stands for no client window. It is restored before the assertion, so a failure
		// cannot leave the shared control without its handle.
		control.setHandleNative(0);
		mark = UI.mark();
		browser.sendStatus();
		control.setHandleNative(handle);
		assertTrue(UI.since(mark).isEmpty());
	}

	@Test
	public void rightClickShowsTheClientMenuAndDoubleRightClickCloses() throws Exception
	{
		int mark = UI.mark();
		page.execute("document.body.dispatchEvent(new MouseEvent('contextmenu', {bubbles: true, screenX: 120, screenY: 140}));");
		// The client's build defaults to 190, so the menu comes through getChildMenusEx. The
		// private contextMenu field is read by reflection so the test can wait for the menu and
		// then hide it.
		assertNotNull(UI.call(mark, "getChildMenusEx[4332, false, 0, 0, "));
		Field field = EmailBrowser.class.getDeclaredField("contextMenu");
		field.setAccessible(true);
		Menu menu = (Menu) field.get(browser);
		assertTrue(UI.waitFor(() -> menu.isVisible()));
		menu.setVisible(false);

		mark = UI.mark();
		// Two contextmenu events in a row count as a double right-click: the client gets
		// 0x60020013 (the Esc command above), and no menu is fetched even after the double-click
		// time has passed.
		page.execute("for (var i = 0; i < 2; i++) document.body.dispatchEvent(new MouseEvent('contextmenu', {bubbles: true}));");
		assertNotNull(UI.call(mark, cmd(0x60020013)));
		UI.spin(browser.getDisplay().getDoubleClickTime() + 300);
		assertNull(UI.call(mark, "getTopMenus"));

		// a second click just past the double-click time, before the first menu showed
		mark = UI.mark();
		browser.doRightClick(0, 0);
		// Thread.sleep blocks the UI thread, so nothing queued by the first click runs before the
		// second, which lands past the double-click time and must still bring up a menu.
		Thread.sleep(browser.getDisplay().getDoubleClickTime() + 50);
		browser.doRightClick(0, 0);
		assertNotNull(UI.call(mark, "getTopMenus"));
		((Menu) field.get(browser)).setVisible(false);
	}

	@Test
	public void menuItemsRunTheirCommands()
	{
		Menu menu = NotesContextMenus.getMenu("test", browser, 4332, 0);
		assertEquals(3, menu.getItemCount());
		assertEquals("Copy", menu.getItem(0).getText());
		assertEquals(SWT.SEPARATOR, menu.getItem(1).getStyle() & SWT.SEPARATOR);
		Menu open = menu.getItem(2).getMenu();
		assertEquals("Edit", open.getItem(0).getText());
		int mark = UI.mark();
		// Selecting an item must send executeCmd with that item's command id, in the order
		// selected.
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		open.getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(UI.since(mark).get(0).startsWith(cmd(0x60000002)));
		assertTrue(UI.since(mark).get(1).startsWith(cmd(0x6000006A)));
		menu.dispose();
	}

	@Test
	public void actionsWorkOnThePage() throws Exception
	{
		Clipboard clipboard = new Clipboard(browser.getDisplay());
		select("w");
		browser.executeCommand("copy");
		assertTrue(UI.waitFor(() -> "final".equals(clipboard.getContents(TextTransfer.getInstance()))));
		page.evaluate("getSelection().removeAllRanges();");
		// With nothing selected, copy must still put the page text, beginning "Quarterly", on the
		// clipboard and leave the selection empty.
		browser.executeCommand("copy");
		assertTrue(UI.waitFor(() -> String.valueOf(clipboard.getContents(TextTransfer.getInstance())).startsWith("Quarterly")));
		assertTrue(UI.waitFor(() -> "".equals(browser.getSelectedText())));
		clipboard.dispose();

		select("p");
		page.evaluate("getSelection().collapseToStart(); window.find('figures');");
		browser.executeCommand("find");
		// The start offset 32 is the second "figures", so find moved past the first match that
		// window.find had selected at offset 10.
		assertTrue(UI.waitFor(() -> ((Number) page.evaluate("return getSelection().getRangeAt(0).startOffset;")).intValue() == 32));
		page.evaluate("getSelection().removeAllRanges();");
		browser.executeCommand("findnext");
		assertTrue(UI.waitFor(() -> "figures".equals(browser.getSelectedText())));

		// Both commands reach the replaced window.print, so the title gains " printed" twice.
		browser.executeCommand("print");
		browser.executeCommand("printpreview");
		assertTrue(UI.waitFor(() -> "mail printed printed".equals(page.evaluate("return document.title;"))));

		select("e");
		browser.executeCommand("bold");
		assertTrue(UI.waitFor(() -> "<b>draft</b>".equals(page.evaluate("return document.getElementById('e').innerHTML;"))));

		page.evaluate("window.mark = 1;");
		// The empty and null commands must not throw. Only refresh reloads the page, which clears
		// window.mark so that evaluate gives null.
		browser.executeCommand("");
		browser.executeCommand(null);
		browser.executeCommand("refresh");
		assertTrue(UI.waitFor(() -> page.evaluate("return window.mark;") == null));
	}

	@Test
	public void contentLinksAndStatusText() throws Exception
	{
		File mail = File.createTempFile("mail", ".html");
		Files.writeString(mail.toPath(), PAGE);
		String url = mail.toURI().toString();
		browser.setUrl(url);
		assertEquals(url, browser.getUrl());
		// The isMimeMail flag is expected to be TRUE for a page opened by URL as well.
		assertEquals(Boolean.TRUE, browser.getControl().getData("isMimeMail"));
		// Navigating replaces the page, so the test waits again for the file to load and for the
		// listener flag.
		assertTrue(UI.waitFor(() -> page.getUrl().startsWith("file:") && page.getUrl().endsWith(mail.getName())));
		assertTrue(UI.waitFor(() -> Boolean.TRUE.equals(page.evaluate("return window.noteswcListening === true;"))));

		int mark = UI.mark();
		page.execute("document.body.dispatchEvent(new MouseEvent('dblclick', {bubbles: true}));");
		// A double-click in the page sends 0x6000006A, the same id as Ctrl+E and the menu's Edit
		// item.
		assertNotNull(UI.call(mark, cmd(0x6000006A)));

		browser.setStatusText("Opening the link");
		assertNotNull(statusLabel("Opening the link"));
		browser.setStatusText(null);
		assertNull(statusLabel("Opening the link"));

		// A link inside the base's folder comes back relative. The base's %20 is decoded, so the
		// backslash path under "mail box" gives "chart.png". A link outside the folder, or a base
		// that is not a URL, gives null.
		assertEquals("img/chart.png", browser.getRelativeLink("file:///tmp/mail/a.html", "file:///tmp/mail/img/chart.png"));
		assertEquals("chart.png", browser.getRelativeLink("file:/tmp/mail%20box/a.html", "C:\\x\\tmp\\mail box\\chart.png"));
		assertNull(browser.getRelativeLink("file:///tmp/mail/a.html", "file:///other/chart.png"));
		assertNull(browser.getRelativeLink("no url", "file:///tmp/x"));
		assertTrue(browser.isSameFile("file:/tmp/a%20b.html", "file:///tmp/a b.html"));
		assertFalse(browser.isSameFile("file:///tmp/a.html", "file:///tmp/b.html"));
		assertFalse(browser.isSameFile("no url", "no url"));
		assertFalse(browser.isSameFile(null, "file:///tmp/a.html"));
	}

	/**
	 * Searches every control of the workbench window for a CLabel with exactly this text, and
	 * gives null when none has it.
	 */
	private static CLabel statusLabel(String text)
	{
		Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		return (CLabel) UI.controls(shell).stream().filter(c -> c instanceof CLabel && text.equals(((CLabel) c).getText()))
				.findFirst().orElse(null);
	}
}
