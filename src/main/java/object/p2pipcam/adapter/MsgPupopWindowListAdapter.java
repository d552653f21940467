/*
 * Shows a list of strings as one-line system rows, one row per item.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MsgPupopWindowListAdapter extends ArrayAdapter<String> {
	public MsgPupopWindowListAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
