package com.ibm.workplace.noteswc.preferences;

import com.ibm.workplace.noteswc.swt.NotesControl;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page whose contents are the client's own panel of the same name as the page's
 * class.
 */
public class NotesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite parent)
	{
		// The page has no Restore Defaults or Apply buttons.
		noDefaultAndApplyButton();
		// The panel is chosen by the runtime class's simple name, so each subclass shows its own
		// panel.
		return new NotesControl(parent, SWT.NONE, 0, getClass().getSimpleName());
	}
}
