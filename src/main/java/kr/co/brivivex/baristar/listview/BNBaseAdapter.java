package kr.co.brivivex.baristar.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items, with the row layout its subclasses inflate in getView.
 */
public abstract class BNBaseAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected int mLayout;
	private List<T> mList = new ArrayList<T>();

	/** Row holder of a cell with a label and a sub-label. */
	public static class ViewHolder {
		public TextView text;
		public TextView subtext;
	}

	public BNBaseAdapter(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
	}

	public void setArrayList(List<T> list) {
		mList = list != null ? list : new ArrayList<T>();
	}

	public void reloadData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
