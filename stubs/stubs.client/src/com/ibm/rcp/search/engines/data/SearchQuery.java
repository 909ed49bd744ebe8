package com.ibm.rcp.search.engines.data;

/**
 * Stand-in for the host platform's search query: the text a user searches for.
 */
public class SearchQuery
{
	private final String text;

	public SearchQuery(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
