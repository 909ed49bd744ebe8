/*
 * Embeds a native search bar in an SWT composite and relays between it and SearchBarResponse.
 * createPartControl builds the inner SearchBar, registers this control in a static table keyed by
 * the bar's native handle, and wires resize, dispose and focus listeners; the dispose listener
 * unregisters that handle. Outgoing requests (search, showing the bar, focus, visibility) go
 * through SearchBarResponse, searches and bar display in background system jobs. Responses come
 * back through runCommand, which shows or hides the control, forwards query text to search
 * listeners, moves focus on enter and adopts a reported height that drives layout through refresh.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.ui.controls.ApplicationSearchControl;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Wrapper for the legacy SearchBar.
 * 
 */
public class NotesSearchBarControl extends ApplicationSearchControl{

	private static final String COM_IBM_NOTES_CLIENT = "com.ibm.notes.client";
	
	private static final String PLATFORM_PLUGIN = "platform:/plugin/"; // 17 chars
	
	/**
	 * Index where the plugin id starts in a platform plugin URL.
	 */
	private static final int URL_PREFIX_LENGTH = PLATFORM_PLUGIN.length();
	
	/**
	 * A missing bar or a zero native handle leaves the table unchanged, so getBar cannot find such
	 * a control.
	 */
	protected static void putBar(NotesSearchBarControl csb){
		if (csb == null || csb.bar == null){
			return;
		}
		int handle = csb.bar.getHandleNative();
		if (handle != 0){
			Integer h = new Integer(handle);
			_table.put(h, csb);
		}
	}
	
	protected static NotesSearchBarControl getBar(int handle){
		Integer h = new Integer(handle);
		return (NotesSearchBarControl)_table.get(h);
	}
	
	protected static NotesSearchBarControl removeBar(int handle){
		Integer h = new Integer(handle);
		return (NotesSearchBarControl)_table.remove(h);
	}
	
	/**
	 * Shared by every instance; maps an Integer native handle to its control. Entries are added in
	 * createPartControl and removed by the dispose listener.
	 */
	private static final Hashtable _table = new Hashtable();
	
	private SearchBar bar;
	private String dbid;
	/**
	 * Trimmed texts of searches sent from this control that have not yet come back; runCommand
	 * consumes one matching entry per query response.
	 */
	private Vector _queryList = new Vector();
	private String title;
	
	public NotesSearchBarControl(Composite parent, String dbid) {
		super(parent, 0);
		this.dbid = dbid;
		GridLayout layout = new GridLayout();
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		// Fills horizontally but not vertically; the -1 hints leave the size to the bar's
		// computeSize.
		GridData grid = new GridData(GridData.FILL, 0, true, false);
		grid.verticalAlignment = GridData.CENTER;
		grid.heightHint = -1;
		grid.widthHint = -1;
		setLayoutData(grid);
	}

	public void refresh(){
		layout();
		if (bar != null){
			bar.layout();
		}
		// Lays out the composite three levels up so a changed bar height reaches the surrounding
		// UI; this needs that many ancestors to exist.
		getParent().getParent().getParent().layout(true);
	}
	
	/**
	 * Takes the plugin id from a themed icon URL: for platform:/plugin/abc/icons/s.png the first
	 * slash at or after index 17 is at 20, giving abc. A null or non-platform URL, or an empty id
	 * as in platform:/plugin//s.png where the slash sits at 17, falls back to the default plugin.
	 */
	public String getIconPlugin()
	{
		String url = NoteswcPlugin.getDefault().getThemeSearchViewIconUrl();
		if ((url != null) && url.startsWith(PLATFORM_PLUGIN))
		{
			int slash = url.indexOf('/', URL_PREFIX_LENGTH);
			if (slash > URL_PREFIX_LENGTH)
			{
				return url.substring(URL_PREFIX_LENGTH,slash);
			}
		}
		return COM_IBM_NOTES_CLIENT;
	}
	
	/**
	 * Same parse as getIconPlugin but returns what follows the slash, icons/s.png in that example;
	 * the fallback path pairs with the default plugin id.
	 */
	public String getIconPath()
	{
		String url = NoteswcPlugin.getDefault().getThemeSearchViewIconUrl();
		if ((url != null) && url.startsWith(PLATFORM_PLUGIN))
		{
			int slash = url.indexOf('/', URL_PREFIX_LENGTH);
			if (slash > URL_PREFIX_LENGTH)
			{
				return url.substring(slash+1);
			}
		}
		return "icons/" + NoteswcPlugin.getResourceString("notes.searchview.image"); //$NON-NLS-1$
	}
	
	public ImageDescriptor getIcon()
	{
		ImageDescriptor icon = NoteswcPlugin.getDefault().getThemeSearchViewIcon();
		if (icon == null)
		{
			icon = NoteswcPlugin.imageDescriptorFromPlugin(COM_IBM_NOTES_CLIENT, "icons/" + NoteswcPlugin.getResourceString("notes.searchview.image")); //$NON-NLS-1$
		}
		return icon;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		if (bar != null){
			bar.setTitle(title);
		}
		this.title = title;
	}
	
	/**
	 * Does nothing until the bar exists and a database key is set. The trimmed text is recorded
	 * first so that the query response echoing it is not reported to listeners again.
	 */
	public void search(final SearchQuery query){
		if (bar == null || dbid == null){
			return;
		}
		if (query.getText() != null){
			_queryList.add(query.getText().trim());
		}
		Job job = new Job(NotesWcLogger.getResourceString("str.notes.searchbar.searching")) {
			protected IStatus run(IProgressMonitor monitor) {
				SearchBarResponse.search(dbid, query);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * putBar must run after the bar is created because it reads the bar's native handle.
	 */
	public void createPartControl(Composite parent) {
		bar = new SearchBar(this, dbid);
		putBar(this);
		
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent arg0) {
				refresh();
			}
		});
		this.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				removeBar(bar.getHandleNative());
				SearchBarHandler.clearMessages(bar.getHandleNative());
			}
		});
		this.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				bar.activate();
			}
			public void focusLost(FocusEvent e){
				bar.deactivate();
			}
		});
		refresh();
	}
	
	public boolean setFocus() {
		if (bar == null){
			return super.setFocus();
		}
		return bar.setFocus();
	}
	
	/**
	 * Native-reported height once the bar is enabled and a height has arrived, otherwise 0; see
	 * SearchBar.getRect.
	 */
	public int getControlHeight() {
		if (bar == null) {
			return 0;
		}
		Point rect = bar.getRect();
		return rect.y;
	}
	
	public String getDatabaseKey(){
		return dbid;
	}

	public void setDatabaseKey(String key){
		dbid = key;
		if (bar != null){
			bar.setDatabaseKey(key);
		}
	}
	
	public boolean traverse(int traversal){
		return super.traverse(traversal);
	}
	
	public boolean isEnabled(){
		if (isDisposed()){
			return false;
		}
		if (!super.isEnabled()){
			return false;
		}
		if (bar == null){
			return false;
		}
		return bar.isEnabled();
	}
	
	/**
	 * Also false while the bar's height is unset (-1) or zero, so the control counts as hidden
	 * until a response reports a positive height.
	 */
	public boolean isVisible(){
		if (isDisposed()){
			return false;
		}
		if (!super.isVisible()){
			return false;
		}
		if (!getParent().isVisible()){
			return false;
		}
		if (bar == null){
			return false;
		}
		return bar.isVisible();
	}
	
	public SearchQuery getQuery(){
		return null;
	}
	
	public void setQuery(SearchQuery query){
		// no-op at this point for Notes app search bar
	}
	
	/**
	 * Old visibility is read before the change, and the parent composite is shown or hidden as
	 * well. Returns false with nothing more done when the requested value equals the old
	 * visibility. canNotify is false for changes that came from a response, so they are not sent
	 * back to SearchBarResponse.
	 */
	private boolean setInternalVisible(boolean visible, boolean canNotify){
		boolean old = isVisible();
		super.setVisible(visible);
		getParent().setVisible(visible);
		if (visible == old){
			return false;
		}
		if (bar != null){
			if (visible){
				bar.activate();
			}
			else{
				bar.deactivate();
			}
		}
		if (dbid != null && canNotify){
			SearchBarResponse.setVisible(dbid, visible);
		}
		refresh();
		return true;
	}
	
	public void setVisible(boolean visible){
		setInternalVisible(visible, true);
	}
	
	/**
	 * Show and hide still refresh when visibility did not change. A query whose trimmed text
	 * matches a pending entry from search is consumed silently; any other text reaches listeners
	 * as a new SearchQuery.
	 */
	public void runCommand(SearchBarResponse response){
		if (bar == null){
			return;
		}
		switch (response.getCommand()){
		case 1: // show
			if (!setInternalVisible(true, false)){
				refresh();
			}
			break;
		case 2: // hide
			if (!setInternalVisible(false, false)){
				refresh();
			}
			break;
			
		case 4: // query
			String query = response.getText();
			if (query != null){
				if (!_queryList.remove(query.trim())){
					notifyListeners(new SearchQuery(query));
				}
			}
			break;
		case 5: // enter
			if (response.isViewFocus()) {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
		                IWorkbenchPart part = page.getActivePart();
		                if (part != null) {
		                	part.setFocus();
		                }
					}
				}
			}
			else {
				traverse(SWT.TRAVERSE_TAB_PREVIOUS);
			}
			break;
		}
		// A negative height leaves the stored one alone; e.g. 24 against the initial -1 is stored
		// and refreshes, after which getRect yields (parent width, 24).
		int h = response.getHeight();
		if (h >= 0 && h != bar.getHeight()){
			bar.setHeight(h);
			refresh();
		}
	}
	
	public boolean forceFocus(){
		if (bar == null){
			return super.forceFocus();
		}
		return bar.forceFocus();
	}

	
	/**
	 * Native-backed child holding the database key and the height last reported by the native
	 * side, -1 meaning none yet.
	 */
	static class SearchBar extends NotesControl{
		
		private String key;
		NotesSearchBarControl parent;
		private int height;
		
		public SearchBar(NotesSearchBarControl parent, String key){
			super(parent, 0, 0);
			this.parent = parent;
			height = -1;
			setDatabaseKey(key);
		}
		
		public void setHeight(int height){
			this.height = height;
		}
		
		public int getHeight(){
			return height;
		}
		
		/**
		 * Returns true whatever the super call does, and asks the native side to take focus when a
		 * key is set.
		 */
		public boolean forceFocus(){
			super.forceFocus();
			if (key != null){
				SearchBarResponse.setFocus(key);
			}
			return true;
		}
		
		/**
		 * Ignores the hints: width follows the parent and height comes from getRect.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return getRect();
		}
		
		private Point getRect(){
			if (isEnabled() && height != -1){
				return new Point(getParent().getSize().x, height);
			}
			else{
				return new Point(getParent().getSize().x, 0);
			}
		}
		
		final void refresh() {
			layout();
			parent.refresh();
		}
		
		public void activate(){
			
		}
		
		public void deactivate(){
			
		}
		
		public boolean isEnabled(){
			if (key == null){
				return false;
			}
			if (isDisposed() || isDisposing()){
				return false;
			}
			return true;
		}
		
		public boolean isVisible(){
			if (key == null){
				return false;
			}
			if (isDisposed() || isDisposing()){
				return false;
			}
			if (getHeight() <= 0){
				return false;
			}
			return true;
		}
		
		/**
		 * The key is stored at once, while the request to show the bar for this handle runs later
		 * in a system job.
		 */
		public void setDatabaseKey(final String key){
			this.key = key;
			Job job = new Job(NotesWcLogger.getResourceString("str.notes.searchbar.show")) {
				protected IStatus run(IProgressMonitor monitor) {
					SearchBarResponse.showSearchBar(key, SearchBar.this.getHandleNative());
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
		
		/**
		 * On Windows the handle gets a showWindow call with a fixed command value and is detached
		 * with setParent 0 before the stored handle is zeroed, so a second call skips the native
		 * steps. Returns 1 in every case.
		 */
		public synchronized int closeControl() {
			int handle = getHandleNative();
			if (handle != 0) {
				if ("win32".equalsIgnoreCase(Platform.getOS()))
				{
					NotesBootstrap.getNotesBootstrap().showWindow(handle, 23); 
					NotesBootstrap.getNotesBootstrap().setParent(handle, 0); 
				}
				setHandleNative(0);
			}
			return 1;
		}
		
}}
