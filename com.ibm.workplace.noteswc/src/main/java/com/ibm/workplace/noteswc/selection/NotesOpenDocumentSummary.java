package com.ibm.workplace.noteswc.selection;

/**
 * The document open in a view, as the workbench selection carries it.
 */
public class NotesOpenDocumentSummary
{
	protected int m_handle;
	protected String m_title;

	/**
	 * Leaves the handle at 0 and the title null until copyData or the other constructor fills
	 * them.
	 */
	public NotesOpenDocumentSummary()
	{
	}

	public NotesOpenDocumentSummary(int handle, String title)
	{
		m_handle = handle;
		m_title = title;
	}

	public void copyData(NotesOpenDocumentSummary other)
	{
		// The other summary must be non-null. The title String is shared, not copied.
		m_handle = other.m_handle;
		m_title = other.m_title;
	}

	public int getHandle()
	{
		return m_handle;
	}

	public String getTitle()
	{
		return m_title;
	}
}
