package com.ibm.rcp.search.ui.controls;

import com.ibm.rcp.search.engines.data.SearchQuery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host platform's application search control: a composite that reports the
 * queries of an application's own search bar to the listeners its host registers.
 */
public abstract class ApplicationSearchControl extends Composite
{
	private final List<Consumer<SearchQuery>> listeners = new CopyOnWriteArrayList<Consumer<SearchQuery>>();

	public ApplicationSearchControl(Composite parent, int style)
	{
		super(parent, style);
	}

	public void addQueryListener(Consumer<SearchQuery> listener)
	{
		listeners.add(listener);
	}

	protected void notifyListeners(SearchQuery query)
	{
		for (Consumer<SearchQuery> listener : listeners)
		{
			listener.accept(query);
		}
	}
}
