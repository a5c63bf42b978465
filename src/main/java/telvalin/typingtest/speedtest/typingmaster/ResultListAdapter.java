/*
 * Supplies a list view with one row per entry drawn from three parallel arrays of names, times and
 * levels, reusing recycled rows and shortening the minute word in each time before display.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ResultListAdapter extends BaseAdapter 
{
	LayoutInflater inflater=null;  
	String[] names;
	String[] times;
	String[] levels;

	public ResultListAdapter(Context context,String[] namesarr,String[] timearr,String[] levelsarr) 
	{
		this.names=namesarr;
		this.times=timearr;
		this.levels=levelsarr;
		inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() 
	{
		// The row count comes from names alone, so times and levels need at least as many entries
		// for getView to index them.
		return names.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) 
	{
		View rowView = v;  
		// A recycled row is reused as is; only a missing one is inflated.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.list_adapter, null);  
		}
		TextView tvName=(TextView) rowView.findViewById(R.id.txt_name); 
		TextView tvTime=(TextView) rowView.findViewById(R.id.txt_time); 
		TextView tvLevel=(TextView) rowView.findViewById(R.id.txt_level); 
		String timeStr = this.times[pos];
		// Example: "2 Minutes" becomes "2 Min" and "1 Minute" becomes "1 Min"; testing for the
		// plural first keeps "Minute" from matching inside "Minutes" and leaving a stray s.
		if (!times[pos].contains("Minutes")) {
			timeStr = times[pos].replace("Minute","Min");
		}else{
			timeStr = times[pos].replace("Minutes","Min");
		}
		tvName.setText(names[pos]); 
		tvTime.setText(timeStr); 
		tvLevel.setText(levels[pos]); 
		return rowView;
	}
}
