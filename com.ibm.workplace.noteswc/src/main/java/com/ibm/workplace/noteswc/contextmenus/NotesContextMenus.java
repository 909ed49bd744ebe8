package com.ibm.workplace.noteswc.contextmenus;

import com.ibm.workplace.noteswc.NotesNativeCalls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds context menus from the client's menus; choosing an item runs its client command.
 */
public class NotesContextMenus
{
	// entry types the client gives with each menu handle
	private static final int TYPE_COMMAND = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_CASCADE = 2;
	/**
	 * Room for the child entries of each submenu; the top level is sized by the count the client
	 * returns.
	 */
	private static final int MAX_ENTRIES = 64;

	/**
	 * The popup menu for the owner, or null when the client has no menu for these validation bits.
	 */
	public static Menu getMenu(String id, Control owner, int bits, int hwnd)
	{
		// A count of zero or less means no menu.
		int count = NotesNativeCalls.getTopMenus(bits, false, NotesContextMenus.class);
		if (count <= 0)
		{
			return null;
		}
		Menu menu = new Menu(owner);
		menu.setData(id);
		fill(menu, bits, 0, 0, count);
		return menu;
	}

	private static void fill(Menu menu, int bits, int index, int depth, int size)
	{
		int[] handles = new int[size];
		int[] types = new int[size];
		// Only the first count slots are read. The same handle gives the item's label resource
		// and, for command entries, the command to run.
		int count = NotesNativeCalls.getChildMenus(bits, false, index, depth, handles, types, NotesContextMenus.class);
		for (int i = 0; i < count; i++)
		{
			if (types[i] == TYPE_SEPARATOR)
			{
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			// Entry types other than 0, 1 and 2 become push items with no action.
			MenuItem item = new MenuItem(menu, types[i] == TYPE_CASCADE ? SWT.CASCADE : SWT.PUSH);
			item.setText(NotesNativeCalls.getNotesResourceString(handles[i], NotesContextMenus.class));
			if (types[i] == TYPE_CASCADE)
			{
				Menu subMenu = new Menu(item);
				item.setMenu(subMenu);
				// A submenu is read by the child's position i at the next depth.
				fill(subMenu, bits, i, depth + 1, MAX_ENTRIES);
			} else if (types[i] == TYPE_COMMAND)
			{
				final int command = handles[i];
				item.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						NotesNativeCalls.executeCmd(command, NotesContextMenus.class);
					}
				});
			}
		}
	}
}
