package com.ibm.workplace.noteswc.preferences.user;

import com.ibm.workplace.noteswc.preferences.NotesPreferencePage;

/**
 * User preference page related to logging.
 * 
 * @see org.eclipse.ui.IWorkbenchPreferencePage
 */
public class Log extends NotesPreferencePage
{

	/**
	 * Adds nothing beyond the inherited preference page behaviour; construction takes no
	 * arguments.
	 */
	public Log()
	{
	}

}
