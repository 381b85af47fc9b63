/*
 * Lets a subclass describe a list as sections of rows: the BaseAdapter and click methods receive a
 * flat position, turn it into a section and row with sectionAndRow, and call the subclass's
 * section-and-row versions. Nothing is cached, so counts are asked for afresh on every call and
 * each lookup walks the sections from the first.
 */
package com.selbenex.onbellektemizleyici;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list adapter over sections of rows: each list position is mapped to its (section, row), and
 * views, enabled state and item clicks are handed on in that form.
 */
public abstract class SectionListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	public abstract int getSectionCount();

	public abstract int getRowCount(int section);

	public abstract View getView(int section, int row, View convertView, ViewGroup parent);

	public abstract boolean isEnabled(int section, int row);

	public abstract boolean onItemLongClick(AdapterView<?> parent, View view, int section,
			int row, long id);

	public void onItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
	}

	/**
	 * Returns { section, row } for a list position.
	 */
	private int[] sectionAndRow(int position) {
		// Subtracts each section's row count until the position falls inside one: with sections of
		// 2, 0 and 3 rows, position 4 becomes 2 after the first section, stays 2 past the empty
		// one and gives { 2, 2 }.
		for (int section = 0; section < getSectionCount(); section++) {
			int rows = getRowCount(section);
			if (position < rows) {
				return new int[] { section, position };
			}
			position -= rows;
		}
		// A position at or past getCount() ends here.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getRowCount(section);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// There are no item objects; subclasses reach their data through section and row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] sr = sectionAndRow(position);
		return getView(sr[0], sr[1], convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		int[] sr = sectionAndRow(position);
		return isEnabled(sr[0], sr[1]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int[] sr = sectionAndRow(position);
		onItemClick(parent, view, sr[0], sr[1], id);
	}
}
