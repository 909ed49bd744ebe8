/*
 * Checks the search bar control through the message path it shares with the client: each client
 * message is posted to the native handle of the bar's first child, and the bar's replies are
 * matched as XML text. Bar commands 1, 2, 4 and 5 show, hide, report a query and hand back focus.
 * Most tests use the one static Host.searchBar, so what a test leaves on that bar is what the next
 * test finds. Tests that need a fresh bar, or want to dispose one, build it in their own Shell
 * through newBar.
 */
package com.ibm.workplace.noteswc.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.workplace.noteswc.UI;
import com.ibm.workplace.noteswc.swt.NotesControl;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import stubs.host.Host;

/** The search bar as the host's search area holds it. */
public class SearchBarTest
{
	/**
	 * The cast requires the bar's first child to be a NotesControl; any other first child throws
	 * ClassCastException.
	 */
	private static int handle(NotesSearchBarControl control)
	{
		return ((NotesControl) control.getChildren()[0]).getHandleNative();
	}

	/**
	 * Goes through SearchBarHandler, addressed by native handle, so the bar is reached the way a
	 * client message reaches it rather than by a direct call.
	 */
	private static void fromClient(NotesSearchBarControl control, String message) throws Exception
	{
		SearchBarHandler.postMessage(handle(control), message);
		UI.spin(100);
	}

	@Test
	public void barAnnouncesItselfAndExchangesQueries() throws Exception
	{
		NotesSearchBarControl bar = Host.searchBar;
		int handle = handle(bar);
		// Handle lookup must give back the very same bar object, and its creation must already
		// have sent the show command carrying the search key and handle.
		assertSame(bar, NotesSearchBarControl.getBar(handle));
		assertNotNull(UI.call(0, "<searchbar command=\"show\" key=\"" + Host.SEARCH_KEY + "\" hWnd=\"" + handle + "\">"));

		List<String> reported = new ArrayList<String>();
		bar.addQueryListener(q -> reported.add(q.getText()));
		int mark = UI.mark();
		// The ampersand must go out escaped as &amp; inside the text attribute, under the key
		// mail/inbox.nsf.
		bar.search(new SearchQuery("budget & plans"));
		assertNotNull(UI.call(mark, "<searchbar command=\"search\" key=\"mail/inbox.nsf\" text=\"budget &amp; plans\">"));
		// A padded echo of the query just sent must produce no report; the unpadded text and a new
		// text that follow must each be reported once, in that order.
		fromClient(bar, "<searchbar command=\"4\" text=\" budget &amp; plans \"/>");
		assertTrue(reported.isEmpty());
		fromClient(bar, "<searchbar command=\"4\" text=\"budget &amp; plans\"/>");
		fromClient(bar, "<searchbar command=\"4\" text=\"minutes\"/>");
		assertEquals(List.of("budget & plans", "minutes"), reported);
	}

	@Test
	public void visibilityAndHeight() throws Exception
	{
		NotesSearchBarControl bar = Host.searchBar;
		fromClient(bar, "<searchbar command=\"1\" height=\"30\"/>");
		assertTrue(bar.isVisible());
		assertEquals(30, bar.getControlHeight());
		// A message with no command and a negative height must leave the height at 30.
		fromClient(bar, "<searchbar height=\"-5\"/>");
		assertEquals(30, bar.getControlHeight());

		// Show and hide driven by the client must not be echoed back as a visible command. Only
		// local setVisible calls below send one, with value false or true.
		int mark = UI.mark();
		fromClient(bar, "<searchbar command=\"2\"/>");
		assertFalse(bar.getVisible());
		fromClient(bar, "<searchbar command=\"1\"/>");
		assertTrue(bar.getVisible());
		assertNull(UI.call(mark, "command=\"visible\""));

		bar.setVisible(false);
		assertNotNull(UI.call(mark, "command=\"visible\" key=\"mail/inbox.nsf\" value=\"false\""));
		bar.setVisible(true);
		assertNotNull(UI.call(mark, "value=\"true\""));
	}

	@Test
	public void enterReturnsTheFocus() throws Exception
	{
		NotesSearchBarControl bar = Host.searchBar;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.activate(page.findView(NotesView.ID));
		bar.forceFocus();
		// With viewfocus true the bar must give focus away, and neither the bar nor any of its
		// direct children may keep it.
		fromClient(bar, "<searchbar command=\"5\" viewfocus=\"true\"/>");
		Control focus = bar.getDisplay().getFocusControl();
		assertNotNull(focus);
		assertFalse(focus == bar || focus.getParent() == bar);

		Shell shell = new Shell();
		try
		{
			// The Text is created first in the same holder, so it is the control just before the
			// new bar. Command 5 without viewfocus must move focus back to it.
			Text before = new Text(holder(shell), SWT.SINGLE);
			NotesSearchBarControl other = newBar(shell, "other.nsf");
			shell.open();
			other.forceFocus();
			fromClient(other, "<searchbar command=\"5\"/>");
			assertSame(before, shell.getDisplay().getFocusControl());
		} finally
		{
			shell.dispose();
		}
	}

	/** A bar placed as the platform's search area places it. */
	private static NotesSearchBarControl newBar(Shell shell, String key)
	{
		Composite holder = holder(shell);
		NotesSearchBarControl bar = new NotesSearchBarControl(holder, key);
		bar.createPartControl(holder);
		return bar;
	}

	/**
	 * A later call reuses the inner composite built by the first call, so the Text and the bar
	 * share one parent. The first call sets a GridLayout on the shell and nests two composites.
	 */
	private static Composite holder(Shell shell)
	{
		if (shell.getChildren().length > 0)
			return (Composite) ((Composite) shell.getChildren()[0]).getChildren()[0];
		shell.setLayout(new GridLayout());
		Composite holder = new Composite(new Composite(shell, SWT.NONE), SWT.NONE);
		holder.setLayout(new GridLayout());
		return holder;
	}

	@Test
	public void iconComesFromTheTheme()
	{
		NotesSearchBarControl bar = Host.searchBar;
		String theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId();
		try
		{
			assertEquals("com.ibm.notes.client", bar.getIconPlugin());
			assertEquals("icons/searchview.png", bar.getIconPath());
			// The test theme must switch both the icon's plugin and its path. The emptyid theme
			// must fall back to the defaults. The icon image must load at 100% zoom.
			PlatformUI.getWorkbench().getThemeManager().setCurrentTheme("noteswc.tests.theme");
			assertEquals("com.ibm.workplace.noteswc", bar.getIconPlugin());
			assertEquals("icons/progress_task.gif", bar.getIconPath());
			assertNotNull(bar.getIcon().getImageData(100));
			PlatformUI.getWorkbench().getThemeManager().setCurrentTheme("noteswc.tests.emptyid");
			assertEquals("com.ibm.notes.client", bar.getIconPlugin());
			assertEquals("icons/searchview.png", bar.getIconPath());
		} finally
		{
			// The theme is workbench-wide, so the original is restored even when an assertion
			// fails.
			PlatformUI.getWorkbench().getThemeManager().setCurrentTheme(theme);
		}
	}

	@Test
	public void disposedBarIsUnregistered() throws Exception
	{
		Shell shell = new Shell();
		NotesSearchBarControl bar = newBar(shell, "gone.nsf");
		int handle = handle(bar);
		assertSame(bar, NotesSearchBarControl.getBar(handle));
		// Disposing the shell must remove the bar from the handle lookup. The message posted
		// afterward to the stale handle has no assertion; the test only needs that post to finish.
		shell.dispose();
		assertNull(NotesSearchBarControl.getBar(handle));
		SearchBarHandler.postMessage(handle, "<searchbar command=\"1\" height=\"20\"/>");
		UI.spin(100);
	}
}
