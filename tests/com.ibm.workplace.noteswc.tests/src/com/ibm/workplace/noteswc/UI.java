package com.ibm.workplace.noteswc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import stubs.client.Client;

/** Event-loop and client-call helpers of the tests. */
public class UI
{
	/** Spins the event loop until the condition holds, 10 s at most; returns whether it held. */
	public static boolean waitFor(BooleanSupplier condition)
	{
		// The condition is checked before the deadline, so a condition that already holds returns
		// true without spinning.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			spinOnce();
		}
		return true;
	}

	public static void spin(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			spinOnce();
	}

	private static void spinOnce()
	{
		// readAndDispatch returns false when no event is waiting, so sleep 5 ms rather than
		// busy-loop. This must run on the UI thread, where Display.getCurrent() is set.
		if (!Display.getCurrent().readAndDispatch())
		{
			try
			{
				Thread.sleep(5);
			} catch (InterruptedException e)
			{
				// Restores the interrupt flag for callers; the wait itself goes on.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The control and all controls inside it. */
	public static List<Control> controls(Control root)
	{
		List<Control> all = new ArrayList<Control>();
		all.add(root);
		// Pre-order: the root comes first, then each child's subtree in child order.
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				all.addAll(controls(child));
		return all;
	}

	public static int mark()
	{
		// A mark is the list's size now; since() returns what is appended after it.
		return Client.calls.size();
	}

	/** The client calls since the mark. */
	public static List<String> since(int mark)
	{
		synchronized (Client.calls)
		{
			// The copy is made under the list's lock; a bare subList would be a live view of a
			// growing list.
			return new ArrayList<String>(Client.calls.subList(mark, Client.calls.size()));
		}
	}

	/** The first call since the mark that contains the text, waited for; null when none comes. */
	public static String call(int mark, String text)
	{
		// One-element array because the lambda can only capture effectively final locals; the
		// assignment records the match and ends the wait.
		String[] found = new String[1];
		waitFor(() -> {
			for (String c : since(mark))
				if (c.contains(text))
					return (found[0] = c) != null;
			return false;
		});
		return found[0];
	}
}
