/*
 * Shows whether the current item is signed, encrypted, both or neither, as one of four status bar
 * icons. The lifecycle matches the access-level item: the constructor loads the icons through the
 * shared image registry, fill builds the toolbar item, and setStatus accepts only control type 512
 * data before refreshing the icon. getImage reads a nonzero value as encrypted and a non-empty
 * message as signed. A click goes to DropDownSelectionListener, which posts a command request
 * asking for the sign/encrypt dialog.
 */
package com.ibm.workplace.noteswc.statusbar;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

class SigEncryptStatusBarItem extends ContributionItem 
{  
  private Composite m_parent = null;
  private SToolBar  m_toolbar = null;
  private SToolItem m_item = null;
  /**
   * Kept as a field, but the listener carries no state of its own.
   */
  private DropDownSelectionListener m_SelectionListener = null;
  /**
   * Placeholder status until setStatus accepts real data.
   */
  private NotesStatusData m_status = new NotesStatusData(512, 0, null, 0);

  // Icons
  private static final String ENCRYPT_IMAGE_FILE_NAME = "status_se_encrypted.png"; //$NON-NLS-1$
  private static final String ENCRYPT_IMAGE_FILE_NAME_ONEUI = "status_se_encrypted_oneui.png"; //$NON-NLS-1$
  /**
   * The handles come from the shared registry; this class neither creates nor disposes the images.
   */
  private Image ENCRYPT_IMAGE = null;

  private static final String SIGNED_IMAGE_FILE_NAME = "status_se_signed.png"; //$NON-NLS-1$
  private static final String SIGNED_IMAGE_FILE_NAME_ONEUI = "status_se_signed_oneui.png"; //$NON-NLS-1$
  private Image SIGNED_IMAGE = null;

  private static final String BOTH_IMAGE_FILE_NAME = "status_se_both.png"; //$NON-NLS-1$
  private static final String BOTH_IMAGE_FILE_NAME_ONEUI = "status_se_both_oneui.png"; //$NON-NLS-1$
  private Image BOTH_IMAGE = null;
   
  private static final String GRAYED_IMAGE_FILE_NAME = "status_se_grayedout.png"; //$NON-NLS-1$
  private static final String GRAYED_IMAGE_FILE_NAME_ONEUI = "status_se_grayedout_oneui.png"; //$NON-NLS-1$
  private Image GRAYED_IMAGE = null;

  private Image m_image = null;

  private static final String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.signatureorencryption"); //$NON-NLS-1$
  
  public SigEncryptStatusBarItem()
  {
    super("Sig_Encrypt_Status"); //$NON-NLS-1$
    loadImages();
    // Starts on the grayed icon, the neither-signed-nor-encrypted case.
    m_image = GRAYED_IMAGE;
  }

  private void loadImages()
  { 
    boolean isForOneUI = false;
    ImageRegistry importRegistry = NoteswcPlugin.getDefault().getImageRegistry();
    // The BOTH key stands in for all four icons. These keys differ from the access-level item's,
    // so the two items register their sets on their own.
    if (importRegistry.get(BOTH_IMAGE_FILE_NAME) == null) {
      // Same rule as the access-level item: OneUI icons only with the theme flag set and high
      // contrast off.
      if (NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons") && !Display.getDefault().getHighContrast()){ //$NON-NLS-1$
        isForOneUI = true;
      }

      if (isForOneUI) {
        importRegistry.put(BOTH_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(BOTH_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(ENCRYPT_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(ENCRYPT_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(SIGNED_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(SIGNED_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(GRAYED_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(GRAYED_IMAGE_FILE_NAME_ONEUI));
      }
      else {
        importRegistry.put(BOTH_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(BOTH_IMAGE_FILE_NAME));
        importRegistry.put(ENCRYPT_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(ENCRYPT_IMAGE_FILE_NAME));
        importRegistry.put(SIGNED_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(SIGNED_IMAGE_FILE_NAME));
        importRegistry.put(GRAYED_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(GRAYED_IMAGE_FILE_NAME));
      }
    }
    
    BOTH_IMAGE = importRegistry.get(BOTH_IMAGE_FILE_NAME);
    ENCRYPT_IMAGE = importRegistry.get(ENCRYPT_IMAGE_FILE_NAME);
    SIGNED_IMAGE = importRegistry.get(SIGNED_IMAGE_FILE_NAME);
    GRAYED_IMAGE = importRegistry.get(GRAYED_IMAGE_FILE_NAME);
  }

  public void fill(Composite parent)
  {
    m_parent = new Composite(parent, SWT.FLAT); 

    FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
    m_parent.setLayout(fillLayout);
    m_parent.layout(true);
 
    m_toolbar = new SToolBar(m_parent,SWT.NONE);
    m_toolbar.setData("class", "statusline");
    m_item = new SToolItem(m_toolbar,SWT.PUSH);
    // Shows the icon for any status stored before fill.
    setImage(getImage());
    m_item.setToolTipText(TOOLTIP);   
    m_toolbar.setVisible(NotesStatusBarManager.s_showNotesStatusBarItems);

    // The constructor receives m_parent but does not keep it.
    m_SelectionListener = new DropDownSelectionListener(m_parent);
    m_item.addSelectionListener(m_SelectionListener);
  }

  public NotesStatusData getStatus()
  {
    return m_status;
  }
  
  public void setStatus(NotesStatusData data)
  {
    // Data of any other control type is ignored, keeping the current icon.
    if (data.getControlType() != 512)
      return;
    
    m_status = data;
    // The status is stored even before fill, and the icon is applied once the item exists.
    setImage(getImage());
  }
  
  private void setImage(Image image)
  {
    // Set the image only if it exists.
    if (m_item != null && !m_item.isDisposed())
    {
      m_item.setImage(image);
      m_item.setDisabledImage(image);
      m_item.setHotImage(image);
    }
  }
  
  private Image getImage()
  {
    // For example, value 1 with message "" is encrypted but unsigned, giving ENCRYPT_IMAGE. Value
    // 0 with message "x" gives SIGNED_IMAGE. A null or empty message always counts as unsigned.
    boolean encrypted = (m_status.getValue() != 0);
    String displayText = m_status.getMessage();
    boolean signed = ((displayText != null) && (displayText.length() != 0));
    
    if (encrypted && signed) {
      // We are encrypted and signed
      m_image = BOTH_IMAGE;
    }
    else if (encrypted) {
      // We are encrypted and unsigned
      m_image = ENCRYPT_IMAGE;
    }
    else if (signed) {
      // We are unencrypted and signed
      m_image = SIGNED_IMAGE;
    }
    else {
      // We are unencrypted and unsigned
      m_image = GRAYED_IMAGE;
    }
    
    return m_image;
  }
  
  // When the user clicks the Signency widget,
  // a request to show the sign/encrypt dialog is posted
  private static class DropDownSelectionListener extends SelectionAdapter  {
    public DropDownSelectionListener(Composite parent)
    {
    }

    public void widgetSelected(SelectionEvent e)
    {
      // Command id 0 plus the show_signencr_dlg parameter is the request that the dispatcher
      // receives as XML.
      ExecuteCommandRequest request = new ExecuteCommandRequest(0);
      request.addParameter("show_signencr_dlg", "true"); //$NON-NLS-1$ //$NON-NLS-2$
      NotesDispatcherService.getInstance().postMessage(request.toXmlString());
    }
  }
}
