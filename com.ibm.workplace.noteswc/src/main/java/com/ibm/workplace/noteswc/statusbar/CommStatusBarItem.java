/*
 * Status bar item showing a network icon only while the communication status value is nonzero. The
 * constructor resolves the image once through the plugin's shared image registry; fill builds a
 * hidden label, and setStatus then toggles its visibility.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class CommStatusBarItem extends ContributionItem
{
	private CLabel m_label = null;
	private Composite m_parent = null;
	private Image m_image = null;
	private NotesStatusData m_status = new NotesStatusData(
			1, 0, null, 0);
	
	private final static String NETWORK_IMAGE_FILE_NAME = "status_comm_network.png";
	private final static String NETWORK_IMAGE_FILE_NAME_ONEUI = "status_comm_network_oneui.png";
	private final static String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.communication");

	public CommStatusBarItem()
	{
		super("Communication_Status");

		loadImages();
	}

	private void loadImages()
	{
		ImageRegistry registry = NoteswcPlugin.getDefault().getImageRegistry();
		
		// Both theme variants are stored under the plain file name key, so whichever is registered
		// first is reused by every later instance.
		if (registry.get(NETWORK_IMAGE_FILE_NAME) == null)
		{
			boolean bOneUI = NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons") && !(Display.getDefault().getHighContrast());
			if (bOneUI)
				registry.put(NETWORK_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(NETWORK_IMAGE_FILE_NAME_ONEUI));
			else
				registry.put(NETWORK_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(NETWORK_IMAGE_FILE_NAME));
		}

		m_image = registry.get(NETWORK_IMAGE_FILE_NAME);
	}

	public void fill(Composite parent)
	{
		m_parent = new Composite(parent, SWT.FLAT);

		FillLayout layout = new FillLayout(SWT.HORIZONTAL);

		m_parent.setLayout(layout);

		m_label = new CLabel(m_parent, SWT.FLAT);

		m_label.setImage(getImage());
		
		// The label starts hidden without consulting m_status, so it appears only after a later
		// setStatus with a nonzero value.
		m_label.setVisible(false);

		m_parent.layout(true);
		
		m_parent.setToolTipText(TOOLTIP);
	}

	public void setStatus(NotesStatusData newStatus)
	{
		// only communication status (control type 1) is handled here
		if (newStatus.getControlType() != 1)
		{
			return;
		}

		// The status is kept even before fill or after disposal; only the label update is skipped
		// then.
		m_status = newStatus;

		if (m_label != null && !m_label.isDisposed())
		{
			if (newStatus.getValue() != 0)
			{
				m_label.setVisible(true);
			} else
			{
				m_label.setVisible(false);
			}
		}
	}
	
	public NotesStatusData getStatus()
	{
		return m_status;
	}

	private Image getImage()
	{
		return m_image;
	}
}
