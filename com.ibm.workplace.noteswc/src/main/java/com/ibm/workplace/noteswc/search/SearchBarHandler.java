package com.ibm.workplace.noteswc.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.PlatformUI;

/**
 * Takes the client's search-bar messages, from any thread, and runs them on the UI thread on
 * the bar registered for their handle.
 */
public class SearchBarHandler
{
	/**
	 * Guarded by its own lock. Each handle keeps its messages in arrival order until the UI thread
	 * drains them.
	 */
	private static final Map<Integer, List<SearchBarResponse>> s_pending = new HashMap<Integer, List<SearchBarResponse>>();

	public static void postMessage(final int handle, String xml) throws Exception
	{
		// Parsing happens before locking, so malformed XML throws to the caller and nothing is
		// queued.
		SearchBarResponse response = new SearchBarResponse(xml);
		synchronized (s_pending)
		{
			s_pending.computeIfAbsent(handle, k -> new ArrayList<SearchBarResponse>()).add(response);
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// The first runnable to run takes every message queued for the handle. Later
				// runnables for the same handle find null and return.
				runMessages(handle);
			}
		});
	}

	private static void runMessages(int handle)
	{
		List<SearchBarResponse> messages;
		synchronized (s_pending)
		{
			messages = s_pending.remove(handle);
		}
		NotesSearchBarControl bar = NotesSearchBarControl.getBar(handle);
		// The messages were already removed, so for a missing or disposed bar they are dropped,
		// not kept for later.
		if (messages == null || bar == null || bar.isDisposed())
		{
			return;
		}
		for (SearchBarResponse response : messages)
		{
			bar.runCommand(response);
		}
	}

	/**
	 * Drops what is still pending for a bar that is gone.
	 */
	public static void clearMessages(int handle)
	{
		synchronized (s_pending)
		{
			s_pending.remove(handle);
		}
	}
}
