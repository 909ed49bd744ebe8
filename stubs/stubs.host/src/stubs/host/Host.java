package stubs.host;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.search.NotesSearchBarControl;
import com.ibm.workplace.noteswc.search.SearchBarHandler;
import com.ibm.workplace.noteswc.statusbar.NotesStatusBarManager;
import com.ibm.workplace.noteswc.statusbar.NotesStatusData;
import com.ibm.workplace.noteswc.swt.NotesControl;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.osgi.services.ui.IEMLCommunication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Hashtable;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Stand-in for the native mail client's host program. It opens a workbench window the way the
 * client hosts the plug-in (the status line with the plug-in's status items, the platform's search
 * area with the plug-in's search bar, a document view for MIME mail, Preferences), serves the
 * client's nrpc: URLs, and plays the client's side from commands, one a line, read from standard
 * input or from the file named with -input. -closeAfter N closes it after N seconds.
 */
public class Host implements IApplication
{
	public static final String PERSPECTIVE_ID = "stubs.host.perspective";
	public static final String SEARCH_VIEW_ID = "stubs.host.SearchView";
	public static final String LOG_PAGE_ID = "com.ibm.workplace.noteswc.preferences.user.Log";
	/** The database the search area searches. */
	public static final String SEARCH_KEY = "mail/inbox.nsf";

	public static NotesStatusBarManager statusBar;
	public static NotesSearchBarControl searchBar;

	public Object start(IApplicationContext context) throws Exception
	{
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		serveNrpcUrls();
		Display display = PlatformUI.createDisplay();
		try
		{
			PlatformUI.createAndRunWorkbench(display, new Advisor(args == null ? new String[0] : args));
			return EXIT_OK;
		} finally
		{
			display.dispose();
		}
	}

	public void stop()
	{
		if (PlatformUI.isWorkbenchRunning())
		{
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	/** nrpc: URLs name the client's databases; the client opens them itself. */
	private static void serveNrpcUrls()
	{
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(URLConstants.URL_HANDLER_PROTOCOL, new String[] { "nrpc" });
		FrameworkUtil.getBundle(Host.class).getBundleContext().registerService(URLStreamHandlerService.class,
				new AbstractURLStreamHandlerService()
				{
					public URLConnection openConnection(URL url) throws IOException
					{
						throw new IOException("the client opens " + url);
					}
				}, properties);
	}

	/**
	 * Runs one command of the client's side, on the UI thread.
	 */
	public static void command(String line) throws Exception
	{
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		switch (words[0])
		{
		case "build": // the client's build number
			stubs.client.Client.build = Integer.parseInt(rest);
			break;
		case "status": // control type, value, message
			String[] s = rest.split("\\s+", 3);
			statusBar.setStatus(new NotesStatusData(Integer.parseInt(s[0]), Integer.parseInt(s[1]), s.length > 2 ? s[2] : null, 0));
			break;
		case "progress": // on or off
			statusBar.showProgressIndicator("on".equals(rest));
			break;
		case "mail": // a mail file: HTML is opened by its URL, any other file is shown as MIME content
			NotesView view = (NotesView) window.getActivePage().showView(NotesView.ID);
			File file = new File(rest);
			if (rest.endsWith(".html") || rest.endsWith(".htm"))
				view.getEmailBrowser().setUrl(file.toURI().toString());
			else
				view.getEmailBrowser().setMimeContent(Files.readString(file.toPath()));
			break;
		case "browser": // the client's Edit menu: copy, find, selectall, print, ...
			((NotesView) window.getActivePage().showView(NotesView.ID)).getEmailBrowser().executeCommand(rest);
			break;
		case "keystrokes": // the client's setting for the reply hotkeys: on or off
			NoteswcPlugin.getDefault().getPreferenceStore().setValue(NoteswcPlugin.PREF_ADDITIONAL_KEYSTROKES, "on".equals(rest));
			break;
		case "eml": // the platform saves an attachment as EML through the plug-in's service: FILE [LABEL]
			String[] e = rest.split("\\s+", 2);
			BundleContext context = FrameworkUtil.getBundle(Host.class).getBundleContext();
			IEMLCommunication eml = context.getService(context.getServiceReference(IEMLCommunication.class));
			System.out.println("host: EML or URL: " + eml.popupEmlOrUrlDialog(Host.class));
			System.out.println("host: save as EML " + e[0] + ": " + eml.saveAsEmlFile(e[0], 0, e.length > 1 ? e[1] : new File(e[0]).getName(), Host.class));
			break;
		case "search": // a query typed in the platform's search area
			searchBar.search(new SearchQuery(rest));
			break;
		case "bar": // the client's message to the search bar
			int handle = ((NotesControl) searchBar.getChildren()[0]).getHandleNative();
			SearchBarHandler.postMessage(handle, searchBarMessage(rest));
			break;
		case "prefs":
			PreferencesUtil.createPreferenceDialogOn(window.getShell(), LOG_PAGE_ID, null, null).open();
			break;
		case "quit":
			PlatformUI.getWorkbench().close();
			break;
		default:
			System.out.println("host: unknown command: " + line);
		}
	}

	/**
	 * show [height] | hide | query TEXT | enter [view] | height N
	 */
	static String searchBarMessage(String words)
	{
		String[] w = words.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0])
		{
		case "show":
			return "<searchbar command=\"1\" height=\"" + (arg.isEmpty() ? "-1" : arg) + "\"/>";
		case "hide":
			return "<searchbar command=\"2\"/>";
		case "query":
			return "<searchbar command=\"4\" text=\"" + arg.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"/>";
		case "enter":
			return "<searchbar command=\"5\" viewfocus=\"" + "view".equals(arg) + "\"/>";
		default:
			return "<searchbar command=\"0\" height=\"" + arg + "\"/>";
		}
	}

	private static void readCommands(final Reader in, final Display display)
	{
		Thread reader = new Thread(() -> {
			try (BufferedReader lines = new BufferedReader(in))
			{
				String line;
				while ((line = lines.readLine()) != null)
				{
					final String command = line;
					if (command.isBlank())
						continue;
					display.asyncExec(() -> {
						try
						{
							command(command);
						} catch (Exception e)
						{
							System.out.println("host: " + command + ": " + e);
						}
					});
				}
			} catch (IOException e)
			{
				System.out.println("host: input: " + e);
			}
		}, "host commands");
		reader.setDaemon(true);
		reader.start();
	}

	private static class Advisor extends WorkbenchAdvisor
	{
		private final String[] args;

		Advisor(String[] args)
		{
			this.args = args;
		}

		public String getInitialWindowPerspectiveId()
		{
			return PERSPECTIVE_ID;
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
		{
			return new WorkbenchWindowAdvisor(configurer)
			{
				public void preWindowOpen()
				{
					IWorkbenchWindowConfigurer c = getWindowConfigurer();
					c.setInitialSize(new Point(900, 640));
					c.setShowCoolBar(false);
					c.setShowStatusLine(true);
					c.setTitle("Mail client (host stand-in)");
				}

				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBar)
				{
					return new HostActions(actionBar);
				}
			};
		}

		public void postStartup()
		{
			Display display = PlatformUI.getWorkbench().getDisplay();
			for (int i = 0; i + 1 < args.length; i++)
			{
				if ("-closeAfter".equals(args[i]) && Integer.parseInt(args[i + 1]) > 0)
					display.timerExec(Integer.parseInt(args[i + 1]) * 1000, () -> PlatformUI.getWorkbench().close());
				if ("-input".equals(args[i]))
				{
					try
					{
						readCommands(new FileReader(args[i + 1]), display);
					} catch (IOException e)
					{
						System.out.println("host: input: " + e);
					}
					return;
				}
			}
			readCommands(new InputStreamReader(System.in), display);
		}
	}

	private static class HostActions extends ActionBarAdvisor
	{
		HostActions(IActionBarConfigurer configurer)
		{
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window)
		{
			register(ActionFactory.PREFERENCES.create(window));
			register(ActionFactory.QUIT.create(window));
		}

		protected void fillMenuBar(IMenuManager menuBar)
		{
			MenuManager file = new MenuManager("&File");
			file.add(getAction(ActionFactory.PREFERENCES.getId()));
			file.add(getAction(ActionFactory.QUIT.getId()));
			menuBar.add(file);
		}

		protected void fillStatusLine(IStatusLineManager statusLine)
		{
			NotesStatusBarManager manager = new NotesStatusBarManager(statusLine);
			// the client's status goes to its main window
			if (statusBar == null)
				statusBar = manager;
		}
	}

	public static class MailPerspective implements IPerspectiveFactory
	{
		public void createInitialLayout(IPageLayout layout)
		{
			layout.setEditorAreaVisible(false);
			layout.addView(NotesView.ID, IPageLayout.LEFT, 0.95f, layout.getEditorArea());
			layout.addStandaloneView(SEARCH_VIEW_ID, false, IPageLayout.TOP, 0.12f, NotesView.ID);
		}
	}

	public static class ProgressPerspective implements IPerspectiveFactory
	{
		public void createInitialLayout(IPageLayout layout)
		{
			layout.setEditorAreaVisible(false);
			layout.addView("com.ibm.rcp.ui.views.ProgressView", IPageLayout.LEFT, 0.95f, layout.getEditorArea());
		}
	}

	/** The platform's search area, holding the plug-in's search bar for the mail database. */
	public static class SearchView extends ViewPart
	{
		public void createPartControl(Composite parent)
		{
			parent.setLayout(new GridLayout());
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout());
			area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Composite holder = new Composite(area, SWT.NONE);
			holder.setLayout(new GridLayout());
			holder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			searchBar = new NotesSearchBarControl(holder, SEARCH_KEY);
			searchBar.createPartControl(holder);
			searchBar.addQueryListener(query -> System.out.println("host: the client searches: " + query.getText()));
		}

		public void setFocus()
		{
			searchBar.setFocus();
		}
	}
}
