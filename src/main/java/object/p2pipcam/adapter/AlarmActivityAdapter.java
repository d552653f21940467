/*
 * Adapts a list of cameras for a ListView, showing each one as a two-line system row with the name
 * above the did.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;

public class AlarmActivityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CameraParamsBean> mCameras;

	public AlarmActivityAdapter(Context context, ArrayList<CameraParamsBean> cameras) {
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference, so changes to it show once the list view is told that the
		// data changed.
		mCameras = cameras;
	}

	public CameraParamsBean getItemCam(int position) {
		return mCameras.get(position);
	}

	@Override
	public int getCount() {
		return mCameras.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemCam(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only fresh rows are inflated. Both kinds get
		// their texts set below.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		CameraParamsBean bean = getItemCam(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.getDid());
		return convertView;
	}
}
