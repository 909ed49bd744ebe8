package com.ibm.workplace.noteswc.statusbar;

import org.eclipse.jface.action.IStatusLineManager;

/**
 * Puts the client's status items on a window's status line and hands them the client's status.
 */
public class NotesStatusBarManager
{
	public static boolean s_showProgressIndicator = false;
	public static boolean s_showNotesStatusBarItems = true;

	final ProgressIndicatorItem m_progress = new ProgressIndicatorItem();
	final SigEncryptStatusBarItem m_sigEncrypt = new SigEncryptStatusBarItem();
	final SecurityStatusBarItem m_security = new SecurityStatusBarItem();
	final CommStatusBarItem m_comm = new CommStatusBarItem();

	public NotesStatusBarManager(IStatusLineManager statusLine)
	{
		statusLine.add(m_progress);
		statusLine.add(m_sigEncrypt);
		statusLine.add(m_security);
		statusLine.add(m_comm);
		// Forces the status line to refresh, so the new items are created now.
		statusLine.update(true);
	}

	/**
	 * Every item takes the status of its own control type.
	 */
	public void setStatus(NotesStatusData status)
	{
		// The progress item takes no status. Each other item ignores control types that are not
		// its own.
		m_comm.setStatus(status);
		m_security.setStatus(status);
		m_sigEncrypt.setStatus(status);
	}

	public void showProgressIndicator(boolean show)
	{
		// The flag is static, so it is shared by every manager and the last call wins.
		s_showProgressIndicator = show;
		m_progress.show(show);
	}
}
