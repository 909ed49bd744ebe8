/*
 * Parses one searchbar element from the client into a command, a text, a view-focus flag and a
 * height. The static methods build the opposite direction: a request with a command, an escaped
 * key and at most one more attribute, posted through NotesDispatcherService.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The requests a search bar sends the client, and one command the client sends a search bar:
 * {@code <searchbar command=".." text=".." viewfocus=".." height=".."/>}.
 */
public class SearchBarResponse
{
	private final int m_command;
	private final String m_text;
	private final boolean m_viewFocus;
	private final int m_height;

	public SearchBarResponse(String xml) throws Exception
	{
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// A missing command gives 0. A non-numeric one throws NumberFormatException out of the
		// constructor.
		m_command = e.hasAttribute("command") ? Integer.parseInt(e.getAttribute("command")) : 0; //$NON-NLS-1$ //$NON-NLS-2$
		m_text = e.hasAttribute("text") ? e.getAttribute("text") : null; //$NON-NLS-1$ //$NON-NLS-2$
		// A missing attribute reads as "", which parses as false; only "true" in any case gives
		// true.
		m_viewFocus = Boolean.parseBoolean(e.getAttribute("viewfocus")); //$NON-NLS-1$
		// A missing height gives -1, the value getHeight documents as no change.
		m_height = e.hasAttribute("height") ? Integer.parseInt(e.getAttribute("height")) : -1; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getCommand()
	{
		return m_command;
	}

	public String getText()
	{
		return m_text;
	}

	public boolean isViewFocus()
	{
		return m_viewFocus;
	}

	/**
	 * The bar's new height, or -1 for no change.
	 */
	public int getHeight()
	{
		return m_height;
	}

	public static void showSearchBar(String key, int handle)
	{
		post("show", key, "hWnd", String.valueOf(handle)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void search(String key, SearchQuery query)
	{
		post("search", key, "text", query.getText()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setVisible(String key, boolean visible)
	{
		post("visible", key, "value", String.valueOf(visible)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFocus(String key)
	{
		post("focus", key, null, null); //$NON-NLS-1$
	}

	private static void post(String command, String key, String name, String value)
	{
		// Example: setVisible("k", true) posts <request><searchbar command="visible" key="k"
		// value="true"></searchbar></request>.
		StringBuffer buf = new StringBuffer("<request><searchbar");
		buf.append(" command=\"" + command + "\"");
		buf.append(" key=\"" + escape(key) + "\"");
		if (name != null)
		{
			// Only the value is escaped, not the name. A null value is written as an empty string.
			buf.append(" " + name + "=\"" + escape(value) + "\"");
		}
		buf.append("></searchbar></request>");
		NotesDispatcherService.getInstance().postMessage(buf.toString());
	}

	private static String escape(String s)
	{
		// & is replaced first, so the entities added by the later replacements are not escaped
		// again.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
