/*
 * Callback that hands a list of database cursors to the listener through Notify.
 */
package com.vj.android.mm;

import android.database.Cursor;

import java.util.List;

public interface PostListener {
	public void Notify(List<Cursor> alCursor);
}
