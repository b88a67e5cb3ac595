/*
 * Builds a list dialog whose rows show an icon beside a title. Callers add items from resources,
 * set a listener and then call createMenu. Because a tap closes the dialog with dismissDialog, the
 * activity must show the dialog under the same id passed to the constructor.
 */
package com.cyvotra.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists items, each with its icon; a tap reports the item's action to the listener
 * and closes the dialog that the activity manages under the given id.
 */
public class IconContextMenu {

	public interface IconContextMenuOnClickListener {
		public abstract void onClick(int menuId);
	}

	private final Activity parentActivity;
	private final int dialogId;
	/**
	 * Rows appear in the order items were added, and the dialog's row index maps straight into
	 * this list.
	 */
	private final List<Item> items = new ArrayList<Item>();
	private IconContextMenuOnClickListener clickHandler;

	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
		this.dialogId = id;
	}

	/**
	 * The title string and icon drawable are resolved when the item is added, not when the menu is
	 * shown.
	 */
	public void addItem(Resources res, int title, int icon, int actionTag) {
		items.add(new Item(res.getString(title), res.getDrawable(icon), actionTag));
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		this.clickHandler = listener;
	}

	public Dialog createMenu(String menuTitle) {
		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The platform row layout is a TextView, and ArrayAdapter fills its text from
				// Item.toString, which is the title.
				TextView view = (TextView) super.getView(position, convertView, parent);
				Item item = getItem(position);
				// A compound drawable is drawn only once its bounds are set, and the intrinsic
				// size shows the icon unscaled.
				item.icon.setBounds(0, 0, item.icon.getIntrinsicWidth(), item.icon.getIntrinsicHeight());
				view.setCompoundDrawables(item.icon, null, null, null);
				view.setCompoundDrawablePadding(12);
				return view;
			}
		};
		return new AlertDialog.Builder(parentActivity)
				.setTitle(menuTitle)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the listener runs, so anything the
						// listener opens appears with this menu already closed.
						parentActivity.dismissDialog(dialogId);
						if (clickHandler != null) {
							// which is the tapped row's position, so it indexes items directly.
							clickHandler.onClick(items.get(which).actionTag);
						}
					}
				})
				.create();
	}

	private static final class Item {
		final String title;
		final Drawable icon;
		final int actionTag;

		Item(String title, Drawable icon, int actionTag) {
			this.title = title;
			this.icon = icon;
			this.actionTag = actionTag;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
