/*
 * Gives the plug-in's one shared logger, named by the plug-in id, and passes string lookups on to
 * the activator.
 */
package com.ibm.workplace.noteswc;

import java.util.logging.Logger;

/**
 * The plug-in's logger and its strings.
 */
public class NotesWcLogger
{
	private static final Logger s_logger = Logger.getLogger(NoteswcPlugin.PLUGIN_ID);

	public static Logger get()
	{
		return s_logger;
	}

	public static String getResourceString(String key)
	{
		return NoteswcPlugin.getResourceString(key);
	}
}
