package stubs.client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native mail client. The C bridge (native/bridge.c) forwards every native call
 * of the plug-in here; each call is kept in {@link #calls}, printed, and answered plainly.
 */
public class Client
{
	/** The client's build number, as a run or a test sets it. */
	public static volatile int build = 190;
	/** What the EML-or-URL dialog answers. */
	public static volatile int dialogChoice = 1;
	/** Every call, as "name[arguments] -> answer". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static final int MENU_COMMAND = 0, MENU_SEPARATOR = 1, MENU_CASCADE = 2;
	/** The context menu: {handle, type}; a command item's handle is its command id. */
	private static final int[][] TOP_MENU = { { 0x60000002, MENU_COMMAND }, { 0, MENU_SEPARATOR }, { 7, MENU_CASCADE } };
	private static final int[][] SUB_MENU = { { 0x6000006A, MENU_COMMAND } };
	private static final Map<Integer, String> LABELS = Map.of(0x60000002, "Copy", 7, "Open", 0x6000006A, "Edit");

	private static int s_nextHandle = 1000;
	private static long s_nextStream = 1;

	public static Object call(String name, Object[] args)
	{
		Object answer = answer(name, args);
		String line = name + Arrays.deepToString(args) + " -> " + answer;
		calls.add(line);
		System.out.println("client: " + line);
		return answer;
	}

	private static synchronized Object answer(String name, Object[] a)
	{
		switch (name)
		{
		case "negotiateVersion":
			// a[3] receives the build the client agrees to; below the caller's minimum it refuses
			((int[]) a[3])[0] = build;
			return build >= (Integer) a[2] ? 0 : -1;
		case "createControl":
			return ++s_nextHandle;
		case "startStreamingData":
			return s_nextStream++;
		case "getTopMenus":
		case "getTopMenusEx":
			return TOP_MENU.length;
		case "getChildMenus":
			return fillMenu((Integer) a[2], (int[]) a[3], (int[]) a[4]);
		case "getChildMenusEx":
			return fillMenu((Integer) a[3], (int[]) a[4], (int[]) a[5]);
		case "getNotesResourceString":
			return LABELS.get(a[0]);
		case "sendMessage":
		case "sendMessageDlg":
			return ((String) a[0]).length();
		case "popupEMLorURLDlg":
			return dialogChoice;
		case "saveasEMLfile":
			return saveEml((String) a[0], (Integer) a[1], (String) a[2]);
		default:
			return 0;
		}
	}

	/** Depth 0 gives the top level, depth 1 the entries of the cascade. */
	private static int fillMenu(int depth, int[] handles, int[] types)
	{
		int[][] menu = depth == 0 ? TOP_MENU : SUB_MENU;
		int count = Math.min(menu.length, handles.length);
		for (int i = 0; i < count; i++)
		{
			handles[i] = menu[i][0];
			types[i] = menu[i][1];
		}
		return count;
	}

	private static int saveEml(String fileName, int offset, String label)
	{
		String eml = "Subject: " + label + "\r\nX-Attachment-Offset: " + offset
				+ "\r\nContent-Type: text/plain\r\n\r\n" + label + "\r\n";
		try (FileOutputStream out = new FileOutputStream(fileName))
		{
			out.write(eml.getBytes(StandardCharsets.UTF_8));
			return 0;
		} catch (IOException e)
		{
			return -1;
		}
	}
}
