/*
 * Lists the shared camera collection so the user can pick a camera and open its alarm log. On each
 * onCreateView it takes the camera list from BridgeService.mSelf when that list exists, then binds
 * it to an AlarmActivityAdapter. Tapping a row starts AlarmLogActivity with that camera's did and
 * name. The root view is cached and detached in onDestroyView so that later calls can reuse it.
 */
package com.alranix.cam.iCamsApp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.AlarmActivityAdapter;
import object.p2pipcam.adapter.MsgPupopWindowListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.FzFragment;

public class NoticeFragmentPage extends FzFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private View mView;
	private ListView listView;

	/**
	 * Assigned on every onCreateView, so it refers to the most recently created instance.
	 */
	public static NoticeFragmentPage mSelf = null;
	/**
	 * A static list shared by all instances; it is replaced by a reference to the service's list,
	 * not a copy.
	 */
	private static ArrayList<CameraParamsBean> arrayList=new ArrayList<CameraParamsBean>();
	private AlarmActivityAdapter listAdapter;
	private final String TAG = "NoticeFragmentPage";
	private ImageButton mMsgImgBtn = null;
	private PopupWindow mMsgPupopWindow;
	private ListView mMsgPupopWindowList;
	private MsgPupopWindowListAdapter mImgBtnListAdapter;
	private List<String> mPupopListItems ;
	private LayoutInflater mInflater = null;
	private int NUM_OF_VISIBLE_LIST_ROWS = 3;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSelf = this;
		mInflater = inflater;
		// If the service or its list is null, the earlier list is kept, which starts out empty.
		if(BridgeService.mSelf != null)
		{
			if(BridgeService.mSelf.mCameraArrayList != null)
			{
				arrayList = BridgeService.mSelf.mCameraArrayList;	
			}
		}
		if (mView == null) {
			mView = inflater.inflate(R.layout.msg_notice_fragment_page,
					container, false);

			findView(mView);
			setControlListener();

		}

		Log.d(TAG, "onCreateView");
		return mView;
	}

	private void findView(View view) {
		listView = view.findViewById(R.id.notice_fragement_listview);
		
		TextView tv_title = view.findViewById(R.id.app_tv);
		tv_title.setText(R.string.alarm_record_list);
	}

	private void setControlListener() {

		// The adapter is created only once, holding the list current at that moment; a later
		// reassignment of arrayList does not reach it.
		if(listAdapter==null){
			
			listAdapter=new AlarmActivityAdapter(getActivity(),arrayList);
			
		}
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
	
	 private void initPopupWindow() {
		 View layout = mInflater.inflate(R.layout.notice_frage_page_popupwindow, null);
	    	mMsgPupopWindowList = layout.findViewById(R.id.lv_popup_list);
	    	mMsgPupopWindow = new PopupWindow(layout);
	    	
	    	mImgBtnListAdapter = new MsgPupopWindowListAdapter(getActivity(), mPupopListItems);
	    	mMsgPupopWindowList.setAdapter(mImgBtnListAdapter);
	    	mMsgPupopWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Toast.makeText(getActivity(), "123445", Toast.LENGTH_LONG).show();
					mMsgPupopWindow.dismiss();
				}});
	    	// measure(0, 0) passes UNSPECIFIED specs, which gives the list's natural size.
	    	mMsgPupopWindowList.measure(0, 0);
	    	mMsgPupopWindow.setWidth(mMsgPupopWindowList.getMeasuredWidth());
	    	// Height is (measured height + 20) times NUM_OF_VISIBLE_LIST_ROWS; for example, a
	    	// measured height of 40 gives 180.
	    	mMsgPupopWindow.setHeight((mMsgPupopWindowList.getMeasuredHeight() + 20) * NUM_OF_VISIBLE_LIST_ROWS);
	    	mMsgPupopWindow.setOutsideTouchable(true);
	    	mMsgPupopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	    	mMsgPupopWindow.update();
	    	mMsgPupopWindow.setTouchable(true);
	    	mMsgPupopWindow.setFocusable(true);
	    	// Any touch on the popup content closes the popup and consumes the event.
	    	mMsgPupopWindow.getContentView().setOnTouchListener(new View.OnTouchListener(){
	    	   public boolean onTouch(View v, MotionEvent event) {
		    		mMsgPupopWindow.dismiss();
		    	   return true;
	    	   } 
	    	});
	    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position is used to look up the camera bean through the adapter.
		CameraParamsBean bean=listAdapter.getItemCam(position);
		String did=bean.getDid();
		String name = bean.getName();

		Intent intent=new Intent(getActivity(),AlarmLogActivity.class);
		intent.putExtra("cameraid", did);
		intent.putExtra("camera_name", name);
		startActivity(intent);
	}
	
	 /**
	  * Detaches the cached view from its old parent so onCreateView can return it again.
	  */
	 @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null)
        {
        	ViewGroup parentViewGroup = (ViewGroup) mView.getParent();
        	if (null != parentViewGroup)
        		parentViewGroup.removeAllViews();
        }
    }
}
