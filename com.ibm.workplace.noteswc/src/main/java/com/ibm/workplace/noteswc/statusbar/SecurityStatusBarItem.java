/*
 * Shows the database access level as an icon in the status bar. The constructor puts the seven
 * level icons into the plugin's shared image registry and takes handles from it. fill builds a
 * composite, toolbar and push item, and wires a click to post a command request through the
 * dispatcher. setStatus keeps only data of control type 64 and re-applies the icon that getImage
 * picks from the status value. The status may arrive before fill. It is stored, and fill shows it
 * once the item exists, because setImage does nothing while there is no live item.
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

class SecurityStatusBarItem extends ContributionItem
{
  
  /**
   * Access levels in ascending order; getImage compares the status value against these to pick an
   * icon.
   */
  public static final int ACL_LEVEL_NOACCESS = 0;
  public static final int ACL_LEVEL_DEPOSITOR = 1;
  public static final int ACL_LEVEL_READER = 2;
  public static final int ACL_LEVEL_AUTHOR = 3;
  public static final int ACL_LEVEL_EDITOR = 4;
  public static final int ACL_LEVEL_DESIGNER = 5;
  public static final int ACL_LEVEL_MANAGER = 6;
  /**
   * The highest level equals MANAGER, and COUNT is seven, one for each value from 0 through 6.
   */
  public static final int ACL_LEVEL_HIGHEST = 6;
  public static final int ACL_LEVEL_COUNT = 7;
  
  private static final String MANAGER_IMAGE_FILE_NAME = "status_acl_manager.png"; //$NON-NLS-1$
  private static final String MANAGER_IMAGE_FILE_NAME_ONEUI = "status_acl_manager_oneui.png"; //$NON-NLS-1$
  /**
   * These handles come from the shared registry and are not created here, so nothing in this class
   * disposes them.
   */
  private Image MANAGER_IMAGE = null;

  private static final String DESIGNER_IMAGE_FILE_NAME = "status_acl_designer.png"; //$NON-NLS-1$
  private static final String DESIGNER_IMAGE_FILE_NAME_ONEUI = "status_acl_designer_oneui.png"; //$NON-NLS-1$
  private Image DESIGNER_IMAGE = null;

  private static final String EDITOR_IMAGE_FILE_NAME = "status_acl_editor.png"; //$NON-NLS-1$
  private static final String EDITOR_IMAGE_FILE_NAME_ONEUI = "status_acl_editor_oneui.png"; //$NON-NLS-1$
  private Image EDITOR_IMAGE = null;

  private static final String AUTHOR_IMAGE_FILE_NAME = "status_acl_author.png"; //$NON-NLS-1$
  private static final String AUTHOR_IMAGE_FILE_NAME_ONEUI = "status_acl_author_oneui.png"; //$NON-NLS-1$
  private Image AUTHOR_IMAGE = null;

  private static final String READER_IMAGE_FILE_NAME = "status_acl_reader.png"; //$NON-NLS-1$
  private static final String READER_IMAGE_FILE_NAME_ONEUI = "status_acl_reader_oneui.png"; //$NON-NLS-1$
  private Image READER_IMAGE = null;
  
  private static final String DEPOSITOR_IMAGE_FILE_NAME = "status_acl_depositor.png"; //$NON-NLS-1$
  private static final String DEPOSITOR_IMAGE_FILE_NAME_ONEUI = "status_acl_depositor_oneui.png"; //$NON-NLS-1$
  private Image DEPOSITOR_IMAGE = null;
  
  private static final String DEFAULT_IMAGE_FILE_NAME = "status_acl_default.png"; //$NON-NLS-1$
  private static final String DEFAULT_IMAGE_FILE_NAME_ONEUI = "status_acl_default_oneui.png"; //$NON-NLS-1$
  private Image DEFAULT_IMAGE = null;
 
  /**
   * Holds the icon that getImage chose last; the constructor starts it at DEFAULT_IMAGE.
   */
  private Image m_image = null;
  /**
   * Placeholder status until setStatus accepts real data; until then getImage maps its value to an
   * icon.
   */
  private NotesStatusData m_status = new NotesStatusData(64, ACL_LEVEL_NOACCESS, null, 0);
  
  private Composite m_parent = null;
  private SToolBar  m_toolbar       = null;
  private SToolItem m_item          = null;

  /**
   * The tooltip is resolved once, when the class loads, from the resource bundle through
   * NotesWcLogger.
   */
  private static final String TOOLTIP = NotesWcLogger.getResourceString("str.notes.statusbar.security"); //$NON-NLS-1$
  
  public SecurityStatusBarItem()
  {
    super("Security_Status"); //$NON-NLS-1$

    // The images must be loaded before m_image is set, or DEFAULT_IMAGE would still be null.
    loadImages();
    m_image = DEFAULT_IMAGE;
  }

  private void loadImages()
  {
    boolean isForOneUI = false;
    ImageRegistry importRegistry = NoteswcPlugin.getDefault().getImageRegistry();
    // The registry is shared by the plugin, and the MANAGER key stands in for all seven. Only the
    // first instance registers descriptors, and later instances reuse them along with that first
    // instance's theme choice. Both branches register under the plain file names, so the lookups
    // below work whichever variant was stored.
    if (importRegistry.get(MANAGER_IMAGE_FILE_NAME) == null) {
      // The OneUI variants are used only when the theme flag is set and the display is not in high
      // contrast; high contrast keeps the standard icons.
      if (NoteswcPlugin.getCurrentTheme().getBoolean("com.ibm.notes.OneUIStatusbarIcons") && !Display.getDefault().getHighContrast()){ //$NON-NLS-1$
        isForOneUI = true;
      }

      if (isForOneUI) {
        importRegistry.put(MANAGER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(MANAGER_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(DESIGNER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DESIGNER_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(EDITOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(EDITOR_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(AUTHOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(AUTHOR_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(READER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(READER_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(DEPOSITOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DEPOSITOR_IMAGE_FILE_NAME_ONEUI));
        importRegistry.put(DEFAULT_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DEFAULT_IMAGE_FILE_NAME_ONEUI));
      }
      else {
        importRegistry.put(MANAGER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(MANAGER_IMAGE_FILE_NAME));
        importRegistry.put(DESIGNER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DESIGNER_IMAGE_FILE_NAME));
        importRegistry.put(EDITOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(EDITOR_IMAGE_FILE_NAME));
        importRegistry.put(AUTHOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(AUTHOR_IMAGE_FILE_NAME));
        importRegistry.put(READER_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(READER_IMAGE_FILE_NAME));
        importRegistry.put(DEPOSITOR_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DEPOSITOR_IMAGE_FILE_NAME));
        importRegistry.put(DEFAULT_IMAGE_FILE_NAME, NoteswcPlugin.getDefault().getImageDescriptor(DEFAULT_IMAGE_FILE_NAME));
      }
    }

    // ImageRegistry.get builds each Image from its descriptor the first time it is asked for and
    // then returns the cached one.
    MANAGER_IMAGE = importRegistry.get(MANAGER_IMAGE_FILE_NAME);
    DESIGNER_IMAGE = importRegistry.get(DESIGNER_IMAGE_FILE_NAME);
    EDITOR_IMAGE = importRegistry.get(EDITOR_IMAGE_FILE_NAME);
    AUTHOR_IMAGE = importRegistry.get(AUTHOR_IMAGE_FILE_NAME);
    READER_IMAGE = importRegistry.get(READER_IMAGE_FILE_NAME);
    DEPOSITOR_IMAGE = importRegistry.get(DEPOSITOR_IMAGE_FILE_NAME);
    DEFAULT_IMAGE = importRegistry.get(DEFAULT_IMAGE_FILE_NAME);
  }

  public void fill(Composite parent)
  {
    // A wrapper composite with a horizontal FillLayout lets the toolbar fill the slot the status
    // bar gives this item.
    m_parent = new Composite(parent, SWT.FLAT); 
    FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
    m_parent.setLayout(fillLayout);
    m_parent.layout(true);
 
    m_toolbar = new SToolBar(m_parent,SWT.NONE);
    m_toolbar.setData("class", "statusline");
    m_item = new SToolItem(m_toolbar,SWT.PUSH);
    // Applies the icon for whatever status is already stored, so updates that came before fill are
    // shown.
    setImage(getImage());
    m_item.setToolTipText(TOOLTIP);
    // Visibility follows the manager's static flag as it stands at fill time; this item does not
    // update it later.
    m_toolbar.setVisible(NotesStatusBarManager.s_showNotesStatusBarItems);
    m_item.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        // Serializes a request for a fixed command id to XML and posts it to the dispatcher
        // service.
        ExecuteCommandRequest request = new ExecuteCommandRequest(1074135055);
        NotesDispatcherService.getInstance().postMessage(request.toXmlString());
      }
    });
  }

  public void setStatus(NotesStatusData data)
  {
    // Data of any other control type leaves both the stored status and the icon unchanged.
    if (data.getControlType() != 64)
      return;
    
    m_status = data;
    // Before fill or after disposal the status is still stored, but setImage skips the widget.
    setImage(getImage());
  }
  
  public NotesStatusData getStatus()
  {
     return m_status;
  }

  /**
   * Uses one image for the normal, disabled and hot states, so the icon looks the same on hover or
   * when disabled.
   */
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
  
  /**
   * Maps the value and caches the result in m_image. For example, a value of 4 gives EDITOR_IMAGE,
   * while any value outside 0 to 6, such as 7 or -1, falls to DEFAULT_IMAGE just as NOACCESS does.
   */
  private Image getImage()
  {
    switch( m_status.getValue() ) {
    case ACL_LEVEL_MANAGER:
      m_image = MANAGER_IMAGE;
      break;
    case ACL_LEVEL_DESIGNER:
      m_image = DESIGNER_IMAGE;
      break;
    case ACL_LEVEL_EDITOR:
      m_image = EDITOR_IMAGE;
      break;
    case ACL_LEVEL_AUTHOR:
      m_image = AUTHOR_IMAGE;
      break;
    case ACL_LEVEL_READER:
      m_image = READER_IMAGE;
      break;
    case ACL_LEVEL_DEPOSITOR:
      m_image = DEPOSITOR_IMAGE;
      break;
    case ACL_LEVEL_NOACCESS:
      m_image = DEFAULT_IMAGE;
      break;
    default:
      m_image = DEFAULT_IMAGE;
      break;
    }
    
    return m_image;
  }

}
