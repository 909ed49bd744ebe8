package com.ibm.workplace.noteswc.statusbar;

/**
 * One status the client reports: which status (control type), its value and message.
 */
public class NotesStatusData
{
	/**
	 * Immutable. Each status item accepts only its own control type, for example 64 for security
	 * and 512 for sign/encrypt.
	 */
	private final int m_controlType;
	private final int m_value;
	private final String m_message;
	private final int m_hwnd;

	public NotesStatusData(int controlType, int value, String message, int hwnd)
	{
		m_controlType = controlType;
		m_value = value;
		m_message = message;
		m_hwnd = hwnd;
	}

	public int getControlType()
	{
		return m_controlType;
	}

	public int getValue()
	{
		return m_value;
	}

	public String getMessage()
	{
		return m_message;
	}

	public int getHwnd()
	{
		return m_hwnd;
	}
}
