/*
 * Builds the row view at an index, given its adapter, a recyclable view, an inflater and a
 * context.
 */
package tv.galsalia.saonian.view.ListViewProvider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public interface IViewProvider {

	View getItemView(BaseAdapter adapter, View convertView, LayoutInflater inflater, int index, Context context);
}
