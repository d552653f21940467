/*
 * Builds the camera list from two parallel string resources when the service is created, opens a
 * CameraLink to each camera and keeps itself in mSelf for static access. CameraLink then calls the
 * listener methods, which write status, model and version into the matching CameraParamsBean or
 * pass raw device messages to the ServiceStub registered last. Bound clients get this same
 * instance through the binder.
 */
package com.alranix.cam.iCamsApp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import camlink.CameraLink;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.ServiceStub;

// 持有用户的摄像机，经 P2P 连接接收设备消息并交给当前界面的 ServiceStub
public class BridgeService extends Service implements CameraLink.Listener {
	private static final String TAG = "BridgeService";
	public static BridgeService mSelf = null;
	public ArrayList<CameraParamsBean> mCameraArrayList = new ArrayList<CameraParamsBean>();
	private ServiceStub mServiceStub = null;
	private final ControllerBinder mBinder = new ControllerBinder();

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSelf = this;
		// Both arrays are read by the same index, so names must hold at least as many entries as
		// dids. A camera whose connect throws is only logged and stays in the list.
		String[] dids = getResources().getStringArray(R.array.camera_dids);
		String[] names = getResources().getStringArray(R.array.camera_names);
		for (int i = 0; i < dids.length; i++) {
			mCameraArrayList.add(new CameraParamsBean(dids[i], names[i]));
			try {
				CameraLink.connect(dids[i], this);
			} catch (IOException e) {
				Log.e(TAG, "connect " + dids[i], e);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Linear search that returns the first camera with this did, or null when none matches.
	 */
	public CameraParamsBean getCamera(String did) {
		for (CameraParamsBean bean : mCameraArrayList) {
			if (bean.getDid().equals(did)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Only one stub is held, so a new call replaces the previous one. Messages that arrive while
	 * it is null are dropped by onMessage.
	 */
	public void setServiceStub(ServiceStub stub) {
		mServiceStub = stub;
	}

	@Override
	public void onStatus(String did, int status) {
		getCamera(did).status = status;
	}

	@Override
	public void onDeviceInfo(String did, String model, String version) {
		CameraParamsBean bean = getCamera(did);
		bean.mDevModel = model;
		bean.mDevVer = version;
	}

	@Override
	public void onMessage(String did, int cmd, String json) {
		if (mServiceStub != null) {
			mServiceStub.onMessageRecieve(did, cmd, json);
		}
	}
}
