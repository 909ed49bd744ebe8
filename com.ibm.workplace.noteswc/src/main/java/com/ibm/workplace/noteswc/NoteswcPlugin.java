package com.ibm.workplace.noteswc;

import com.ibm.rcp.ui.switcher.SwitcherService;
import com.ibm.workplace.osgi.services.ui.IEMLCommunication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: strings, icons, theme values and the client build that the native
 * bridge negotiates.
 */
public class NoteswcPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ibm.workplace.noteswc"; //$NON-NLS-1$
	/** Preference: report the reply hotkeys to the client. */
	public static final String PREF_ADDITIONAL_KEYSTROKES = "enableAdditionalKeyStrokes"; //$NON-NLS-1$
	/** Theme value: the platform URL of the search view icon. */
	public static final String THEME_SEARCHVIEW_ICON = "com.ibm.notes.SearchViewIcon"; //$NON-NLS-1$

	private static final String PRODUCT = "noteswc"; //$NON-NLS-1$
	private static final int MIN_BUILD = 1;

	private static NoteswcPlugin s_plugin = null;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set before the bridge loads and the service is registered, so static helpers that read
		// s_plugin already work during those steps.
		s_plugin = this;
		// the bridge to the client must be loaded before any native call
		NotesBootstrap.getNotesBootstrap();
		context.registerService(IEMLCommunication.class, NotesEMLCommunication.getInstance(), null);
	}

	public void stop(BundleContext context) throws Exception
	{
		// From here on getResourceString and isEnableAdditionalKeyStrokes cannot be used, since
		// both dereference s_plugin.
		s_plugin = null;
		super.stop(context);
	}

	public static NoteswcPlugin getDefault()
	{
		return s_plugin;
	}

	/**
	 * An icon of this plug-in's icons/ folder.
	 */
	public ImageDescriptor getImageDescriptor(String fileName)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + fileName); //$NON-NLS-1$
	}

	public static ITheme getCurrentTheme()
	{
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
	}

	/**
	 * The string of plugin.properties under the key, or the key itself when there is none.
	 */
	public static String getResourceString(String key)
	{
		try
		{
			return Platform.getResourceBundle(s_plugin.getBundle()).getString(key);
		} catch (MissingResourceException e)
		{
			return key;
		}
	}

	public static boolean isEnableAdditionalKeyStrokes()
	{
		return s_plugin.getPreferenceStore().getBoolean(PREF_ADDITIONAL_KEYSTROKES);
	}

	/**
	 * The client build the bridge agrees to serve, or 0 when the client refuses this plug-in.
	 */
	public static int getPreferredVersion()
	{
		int[] versions = new int[1];
		// Asks for any manager version (0) and at least session build MIN_BUILD. Nothing is
		// cached, so each call crosses into native code again.
		if (NotesNativeCalls.negotiateVersion(PRODUCT, 0, MIN_BUILD, versions, NoteswcPlugin.class) != 0)
		{
			return 0;
		}
		return versions[0];
	}

	public static boolean isCorrectNotesVersion()
	{
		// For example, a refused negotiation returns 0, which is below MIN_BUILD, so this is
		// false.
		return getPreferredVersion() >= MIN_BUILD;
	}

	public String getThemeSearchViewIconUrl()
	{
		return getCurrentTheme().getString(THEME_SEARCHVIEW_ICON);
	}

	/**
	 * The search view icon the theme names, or null when it names none.
	 */
	public ImageDescriptor getThemeSearchViewIcon()
	{
		String url = getThemeSearchViewIconUrl();
		if (url == null)
		{
			return null;
		}
		try
		{
			// A theme value that is not a well-formed URL gives null, the same as a missing one.
			return ImageDescriptor.createFromURL(new URL(url));
		} catch (MalformedURLException e)
		{
			return null;
		}
	}

	public SwitcherService getSwitcherService()
	{
		return SwitcherService.getDefault();
	}
}
