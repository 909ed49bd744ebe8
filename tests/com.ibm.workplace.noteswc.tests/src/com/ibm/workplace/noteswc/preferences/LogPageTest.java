/*
 * Opens the workbench preferences dialog on the host's log page without blocking, checks that the
 * selected page is the client's Log panel and that its control was created, then presses OK
 * through the button's own listeners and waits for the dialog to close with an OK return code.
 */
package com.ibm.workplace.noteswc.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.workplace.noteswc.UI;
import com.ibm.workplace.noteswc.preferences.user.Log;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import stubs.host.Host;

public class LogPageTest
{
	@Test
	public void preferencesDialogShowsTheClientsLogPanel()
	{
		int mark = UI.mark();
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), Host.LOG_PAGE_ID, null, null);
		// Without this, open() would run the dialog's own event loop and only return after the
		// dialog closed, so none of the checks below could run while it is showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(dialog.getSelectedPage() instanceof Log);
		assertNotNull(UI.call(mark, "createControl[0, Log, 0, "));
		// The OK button is found by the id stored as its data rather than by its label, so the
		// lookup does not depend on the label's language.
		Control ok = UI.controls(dialog.getShell()).stream()
				.filter(c -> c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData())).findFirst().get();
		// Firing Selection directly runs the button's OK handling without real mouse input.
		ok.notifyListeners(SWT.Selection, new Event());
		// JFace clears the dialog's shell once it has closed, so a null shell signals that OK
		// handling finished.
		assertTrue(UI.waitFor(() -> dialog.getShell() == null));
		assertEquals(PreferenceDialog.OK, dialog.getReturnCode());
	}
}
