/*
 * Feeds status through Host.statusBar.setStatus and checks the widgets in the status line of
 * workbench windows. Items are found by image or by localized tooltip, and clicks are simulated
 * with Selection events. Images are compared by identity against the plugin's ImageRegistry, which
 * returns the same Image for a key each time. Status type 1 drives the communication icon, type 64
 * the security level, and type 512 sign and encrypt. The progress tests change the perspective and
 * open a second window, and undo both before they end.
 */
package com.ibm.workplace.noteswc.statusbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.ui.switcher.SwitcherService;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.UI;

import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Test;

import stubs.host.Host;

/** The status items as the host's window shows them. */
public class StatusBarTest
{
	private static final String PROGRESS_PERSPECTIVE = "com.ibm.rcp.ui.perspectives.ProgressPerspective";
	private static final String PROGRESS_VIEW = "com.ibm.rcp.ui.views.ProgressView";

	/**
	 * assertSame works only because each image is taken from this same registry.
	 */
	private final ImageRegistry images = NoteswcPlugin.getDefault().getImageRegistry();

	private static List<Control> controls(IWorkbenchWindow window)
	{
		// Reaching the status line control needs the internal WorkbenchWindow class, because
		// IWorkbenchWindow does not expose it.
		return UI.controls((Control) ((WorkbenchWindow) window).getStatusLineManager().getControl());
	}

	/**
	 * The tooltip is looked up through the same resource key the item uses, so matching works in
	 * any locale. The method returns null when no tool item has that tooltip.
	 */
	private static ToolItem item(IWorkbenchWindow window, String tooltipKey)
	{
		String tooltip = NotesWcLogger.getResourceString(tooltipKey);
		for (Control c : controls(window))
			if (c instanceof ToolBar)
				for (ToolItem item : ((ToolBar) c).getItems())
					if (tooltip.equals(item.getToolTipText()))
						return item;
		return null;
	}

	private static IWorkbenchWindow primary()
	{
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	private static void status(int type, int value, String message)
	{
		// The last constructor argument is always 0 in these tests.
		Host.statusBar.setStatus(new NotesStatusData(type, value, message, 0));
	}

	@Test
	public void communicationIconShowsWhileValueIsNonzero()
	{
		CLabel label = null;
		for (Control c : controls(primary()))
			if (c instanceof CLabel && ((CLabel) c).getImage() == images.get("status_comm_network.png"))
				label = (CLabel) c;
		assertNotNull(label);
		assertFalse(label.getVisible());
		// Type 1 with a nonzero value shows the label. Type 64 must leave it alone even with value
		// 0. Only type 1 with value 0 hides it again.
		status(1, 3, null);
		assertTrue(label.getVisible());
		status(64, 0, null);
		assertTrue(label.getVisible());
		status(1, 0, null);
		assertFalse(label.getVisible());
	}

	@Test
	public void securityIconFollowsTheAclLevelAndClickPostsTheCommand()
	{
		ToolItem item = item(primary(), "str.notes.statusbar.security");
		String[] levels = { "default", "depositor", "reader", "author", "editor", "designer", "manager" };
		for (int level = 0; level < levels.length; level++)
		{
			// Values 0 to 6 index the level names in order; for example, value 3 must show
			// status_acl_author.png.
			status(64, level, null);
			assertSame(images.get("status_acl_" + levels[level] + ".png"), item.getImage(), levels[level]);
		}
		// Type 512 must not change the security icon, so manager from the last loop step stays.
		// Out-of-range values 7 and -1 both fall back to default.
		status(512, 0, null);
		assertSame(images.get("status_acl_manager.png"), item.getImage());
		status(64, 7, null);
		assertSame(images.get("status_acl_default.png"), item.getImage());
		status(64, -1, null);
		assertSame(images.get("status_acl_default.png"), item.getImage());

		int mark = UI.mark();
		item.notifyListeners(SWT.Selection, new Event());
		assertNotNull(UI.call(mark, "[<request><executecommand command=\"1074135055\"></executecommand></request>]"));
	}

	@Test
	public void signEncryptIconAndDialogRequest()
	{
		ToolItem item = item(primary(), "str.notes.statusbar.signatureorencryption");
		// Each row is value, message, image. Value 0 gives grayedout when the message is null or
		// empty and signed when there is text; value 2 gives encrypted and value 1 gives both.
		Object[][] cases = { { 0, null, "grayedout" }, { 0, "", "grayedout" }, { 0, "Signed by Ann", "signed" },
				{ 2, null, "encrypted" }, { 1, "Signed by Ann", "both" } };
		for (Object[] c : cases)
		{
			status(512, (Integer) c[0], (String) c[1]);
			Image expected = images.get("status_se_" + c[2] + ".png");
			assertSame(expected, item.getImage(), (String) c[2]);
		}
		int mark = UI.mark();
		item.notifyListeners(SWT.Selection, new Event());
		assertNotNull(UI.call(mark, "<executecommand command=\"0\"><parameter name=\"show_signencr_dlg\" value=\"true\"/></executecommand>"));
	}

	@Test
	public void progressIndicatorShowsAndOpensTheProgressPerspective() throws Exception
	{
		IWorkbenchWindow window = primary();
		ToolItem item = item(window, "str.notes.statusbar.progressbar");
		// The indicator is the composite two levels above the tool item. It starts hidden and
		// follows showProgressIndicator.
		Composite indicator = item.getParent().getParent();
		assertFalse(indicator.getVisible());
		Host.statusBar.showProgressIndicator(true);
		assertTrue(indicator.getVisible());
		Host.statusBar.showProgressIndicator(false);
		assertFalse(indicator.getVisible());

		IWorkbenchPage page = window.getActivePage();
		// Clicking switches the page to the progress perspective and registers progress_task.gif
		// with the switcher, keyed by the window's identity hash plus the perspective id.
		item.notifyListeners(SWT.Selection, new Event());
		assertEquals(PROGRESS_PERSPECTIVE, page.getPerspective().getId());
		assertSame(images.get("progress_task.gif"),
				SwitcherService.getDefault().icons.get(System.identityHashCode(window) + "/" + PROGRESS_PERSPECTIVE));
		// Restores the host perspective so later tests find the layout they expect.
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(Host.PERSPECTIVE_ID));
	}

	@Test
	public void progressClickInTheDesignerWindowShowsTheProgressView() throws Exception
	{
		IWorkbenchWindow designer = PlatformUI.getWorkbench().openWorkbenchWindow(PROGRESS_PERSPECTIVE, null);
		try
		{
			IWorkbenchPage page = designer.getActivePage();
			page.hideView(page.findView(PROGRESS_VIEW));
			// The click is made only after the new window is active. There the progress view must
			// be shown again, while the perspective stays the same.
			UI.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() == designer);
			item(designer, "str.notes.statusbar.progressbar").notifyListeners(SWT.Selection, new Event());
			assertNotNull(page.findView(PROGRESS_VIEW));
			assertEquals(PROGRESS_PERSPECTIVE, page.getPerspective().getId());
		} finally
		{
			designer.close();
		}
	}
}
