package com.ibm.workplace.noteswc.ipc;

import com.ibm.workplace.noteswc.NotesNativeCalls;

/**
 * Hands XML requests to the client through the bridge.
 */
public class NotesDispatcherService
{
	private static NotesDispatcherService s_instance = null;

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized NotesDispatcherService getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new NotesDispatcherService();
		}
		return s_instance;
	}

	/**
	 * The request is streamed to the client, and its stream closed once the client holds it.
	 */
	public void postMessage(String xml)
	{
		long stream = NotesNativeCalls.startStreamingData(xml);
		// A zero stream means nothing was opened; otherwise the handle is passed back as its
		// decimal string.
		if (stream != 0)
		{
			NotesNativeCalls.closeStreamingData(Long.toString(stream));
		}
	}
}
