/*
 * Status bar item holding a spacer label, an indeterminate progress bar and a toolbar button with
 * the progress image. Pressing the button shows the progress view when the designer window is
 * active; otherwise it opens the progress perspective in the primary window and sets that
 * perspective's switcher icon to the same image. Initial visibility is read from a static flag of
 * NotesStatusBarManager during fill, and show changes it afterwards. An accessibility listener
 * resets the bar's selection whenever its state is queried.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import java.util.logging.Level;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

class ProgressIndicatorItem extends ContributionItem
{
	private ProgressBar m_bar = null;
	private Composite m_parent = null;
	private SToolBar m_toolbar = null;
	private SToolItem m_item = null;
	private Image m_image = null;

	private final static String IMAGE_FILE_NAME = "progress_task.gif";

	private final static String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.progressbar");

	public ProgressIndicatorItem()
	{
		super("Progress Indicator");

		loadImages();
	}

	public void fill(Composite parent)
	{
		m_parent = new Composite(parent, SWT.FLAT);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3; // with an empty label in its left
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		m_parent.setLayout(layout);
		// Add an empty CLabel in order to align the ProgressBar with the
		// partLeftLabel, 
		new CLabel(m_parent, SWT.FLAT);
		m_bar = new ProgressBar(m_parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
		
		GridData barGD = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 25 by 12 size hint, with FILL_HORIZONTAL letting the bar take any spare width.
		barGD.heightHint = 12;
		barGD.widthHint = 25;
		// set the attribute of GridData
		m_bar.setLayoutData(barGD);

		m_toolbar = new SToolBar(m_parent, SWT.NONE);
		m_toolbar.setData("class", "statusline");

		m_item = new SToolItem(m_toolbar, SWT.PUSH);

		// Must follow creation of m_item, since setImage skips a null item.
		setImage(getImage());

		m_item.setToolTipText(TOOLTIP);

		// The flag is read only here; later changes reach this item only through show.
		m_parent.setVisible(NotesStatusBarManager.s_showProgressIndicator);

		m_item.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				IWorkbenchWindow primaryWindow = NoteswcPluginUtil.getPrimaryWindow();
				IWorkbenchWindow designerWindow = NoteswcPluginUtil.getDesignerWindow();
				IWorkbench eclipseWorkbench = PlatformUI.getWorkbench();

				// The branch depends only on whether the designer window is the active one at
				// click time.
				if (designerWindow == eclipseWorkbench.getActiveWorkbenchWindow())
				{
					// If the designer window is active, show the Progress View
					try
					{
						IWorkbenchPage page = designerWindow.getActivePage();
						if (page != null)
						{							
							// Show the Progress View
							page.showView("com.ibm.rcp.ui.views.ProgressView");
						}
					} catch (PartInitException e1)
					{
						// The failure is otherwise swallowed; a message is written only when
						// FINEST logging is enabled.
						if (NotesWcLogger.get().isLoggable(Level.FINEST))
						{
							NotesWcLogger.get().finest("Could not show progress view " //$NON-NLS-1$
									+ "com.ibm.rcp.ui.views.ProgressView"); //$NON-NLS-1$
						}
					}
				}
				else
				{
					// If the designer window is NOT active, open the progress
					// perspective
					try
					{
						// Get the perspective registry to see if the perspective
						// "com.ibm.rcp.ui.perspectives.ProgressPerspective"
						// exists in this install configuration.
						// If it does not then return silently.
						IPerspectiveRegistry perspectiveRegistry = eclipseWorkbench.getPerspectiveRegistry();
						IPerspectiveDescriptor perspectiveDescriptor = perspectiveRegistry
								.findPerspectiveWithId("com.ibm.rcp.ui.perspectives.ProgressPerspective");
						if (perspectiveDescriptor != null)
						{							
							// Open the progress perspective
							eclipseWorkbench.showPerspective(
									"com.ibm.rcp.ui.perspectives.ProgressPerspective", primaryWindow);
							// Replace the switcher icon for the newly opened
							// perspective.
							NoteswcPlugin.getDefault().getSwitcherService().setIcon(primaryWindow,
									perspectiveDescriptor, getImage());
						}
					} catch (WorkbenchException e1)
					{
						if (NotesWcLogger.get().isLoggable(Level.FINEST))
						{
							NotesWcLogger.get().finest("Could not show perspective " //$NON-NLS-1$
									+ "com.ibm.rcp.ui.perspectives.ProgressPerspective"); //$NON-NLS-1$
						}
					}

				}

			}
		});
		
		// The listener field is set by its initializer during construction, so it is non-null by
		// the time fill runs.
		m_bar.getAccessible().addAccessibleControlListener(accessibleControlListener);
	}

	/**
	 * The descriptor is registered in the plugin-wide registry only on first use, so every
	 * instance shares one Image held by that registry.
	 */
	private void loadImages()
	{
		ImageRegistry registry = NoteswcPlugin.getDefault().getImageRegistry();

		if (registry.get(IMAGE_FILE_NAME) == null)
		{
			registry.put(IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(IMAGE_FILE_NAME));
		}

		m_image = registry.get(IMAGE_FILE_NAME);
	}

	private Image getImage()
	{
		return m_image;
	}
	
	/**
	 * Normal, disabled and hot images are the same, so the button keeps one look in every state.
	 */
	private void setImage(Image image)
	{
		if (m_item != null && !m_item.isDisposed())
		{
			m_item.setImage(image);
			m_item.setDisabledImage(image);
			m_item.setHotImage(image);
		}
	}

	/**
	 * Has no effect before fill or after the composite is disposed.
	 */
	public void show(boolean bShow)
	{
		if (m_parent != null && !m_parent.isDisposed())
		{
			m_parent.setVisible(bShow);
		}
	}
	
	
	// Fixes the progress bar selection whenever its accessible state is queried
    private AccessibleControlListener accessibleControlListener = new AccessibleControlListener()
    {
    	public void getDefaultAction(AccessibleControlEvent e)
        {
        }

        public void getRole(AccessibleControlEvent e)
        {
        }

        // Each state query calls turnOffProgressBar; the other callbacks leave the event
        // untouched.
        public void getState(AccessibleControlEvent e)
        {
           turnOffProgressBar();
        }

        public void getChild(AccessibleControlEvent e)
        {
        }

        public void getChildCount(AccessibleControlEvent e)
        {
        }
        
        public void getValue(AccessibleControlEvent e)
        {
        }

        public void getFocus(AccessibleControlEvent e)
        {
        }

        public void getSelection(AccessibleControlEvent e)
        {
        }

        public void getChildren(AccessibleControlEvent e)
        {
        }

        public void getChildAtPoint(AccessibleControlEvent e)
        {
        }

        public void getLocation(AccessibleControlEvent e)
        {
        }
    };
    
    /**
     * m_bar is non-null here because the listener is attached to its accessible only after fill
     * creates it.
     */
    private void turnOffProgressBar()
    {
    	m_bar.setSelection(35);
    }
}
