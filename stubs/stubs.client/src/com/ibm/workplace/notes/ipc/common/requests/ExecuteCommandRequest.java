package com.ibm.workplace.notes.ipc.common.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's execute-command request: a client command id with named
 * parameters, written as an XML request.
 */
public class ExecuteCommandRequest
{
	private final int command;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public ExecuteCommandRequest(int command)
	{
		this.command = command;
	}

	public void addParameter(String name, String value)
	{
		parameters.put(name, value);
	}

	public String toXmlString()
	{
		StringBuilder buf = new StringBuilder("<request><executecommand command=\"" + command + "\">");
		for (Map.Entry<String, String> p : parameters.entrySet())
		{
			buf.append("<parameter name=\"").append(escape(p.getKey()))
				.append("\" value=\"").append(escape(p.getValue())).append("\"/>");
		}
		return buf.append("</executecommand></request>").toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
