/*
 * Shows a camera's current and newest firmware versions and starts a device firmware upgrade. The
 * activity binds to BridgeService and installs mServiceStub, which forwards every device reply to
 * P2PMsgHandler on the main thread. Once connected, it requests the device's upgrade configuration
 * (reply 1099). From that configuration a worker thread downloads three msg.json files (system,
 * custom, vendor) into their info objects and posts a combined version string to sysVerhander,
 * which compares it with the device version and reveals the update button. startUpdate builds the
 * upgrade request from the newest entry of each file, and the device then reports progress as
 * reply 1081.
 */
package com.alranix.cam.iCamsApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.bean.JSONStructProtocal;
import object.p2pipcam.utils.Cmds;
import object.p2pipcam.utils.ServiceStub;
import object.p2pipcam.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class OthersSettingActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "OthersSettingActivity";

	/**
	 * Endpoint for the SOAP version check in getFirmwareData; the msg.json path in P2PMsgHandler
	 * and onClick does not use it.
	 */
	public static final String ConnectionURL = "http://api2.firmware-vendor.example/2.0/services/Checkfirmware?wsdl";
	private ImageButton back;
	private TextView tvsysver;
	private TextView tv_service_sysver;
	private CameraParamsBean mDeviceData;
	private String did;
	private Button updateButton;
	private RelativeLayout service_sysver;
	/**
	 * Sent as the sysver property of the SOAP request and split by checkversion; nothing here
	 * reassigns it after this initial value.
	 */
	private String LocalSysver = "noinfo";
	private String serverVer;
	private ImageView sys_new;
	private ProgressDialog progressDialog = null;
	/**
	 * Delay in milliseconds before runnable closes the spinner, so the dialog goes away after 5 s
	 * even if no device or server reply arrives.
	 */
	private final int TIMEOUT = 1000 * 5;
	/**
	 * Message code that makes hander copy HardVersion into the server-version label and close the
	 * spinner.
	 */
	private final int GetDatasuccess = 1;
	String UserMinReq;
	String HardVersion;
	private TextView dev_model_tv;
	private String NetAppver;
	private String NetSysver;
	String UpdateTime;
	String time_mode;
	private CheckBox auto_update;
	private static final String getUpdateInfo = "firmware";
	private static final String guid = "{00000000-0000-0000-0000-000000000000}";
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private String download_server;
	private String filePath_sys;
	private String fillPath_app;
	private String language;
	private String oemID;
	private LinearLayout update_progress_layout;
	private TextView setting_upgrade_progress_tv;
	private ProgressBar update_progress;
	/**
	 * Set in onServiceConnected and null until the bind completes, which is why onDestroy checks
	 * it before clearing the stub.
	 */
	private BridgeService bridgeService;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes BridgeService returns its ControllerBinder from onBind, which holds
			// for an in-process bind to that service.
			BridgeService.ControllerBinder binder = (BridgeService.ControllerBinder) service;
			bridgeService = binder.getBridgeService();
			// The stub is registered before the config request goes out, so the 1099 reply is
			// routed to this activity's P2PMsgHandler.
			bridgeService.setServiceStub(mServiceStub);
			// 请求设备的升级配置
			Cmds.getGetUpgradeCfg(mServiceStub, did);
		}
	};

	/**
	 * Copies each reply's command code into msg.what and the raw JSON into the bundle under
	 * "json". P2PMsgHandler was created on the main thread during construction, so all UI updates
	 * happen there whatever thread delivers the reply.
	 */
	private ServiceStub mServiceStub = new ServiceStub() {
		@Override
		public void onMessageRecieve(String uuid, int cmd, String json) {
			Log.d(TAG, "msg:" + cmd);
			Bundle bd = new Bundle();
			Message msg = P2PMsgHandler.obtainMessage();
			msg.what = cmd;
			bd.putString("json", json);
			msg.setData(bd);
			P2PMsgHandler.sendMessage(msg);
		}
	};

	/**
	 * These objects hold state shared across threads: the 1099 config, the three firmware
	 * descriptions filled by getFirmwareVersion on worker threads, and the upgrade request that
	 * startUpdate assembles and sends.
	 */
	private JSONStructProtocal mJSONStructProtocal = new JSONStructProtocal();
	private JSONStructProtocal.IPCNetUpgradeCfg_st mIPCNetUpgradeCfg_st = mJSONStructProtocal.new IPCNetUpgradeCfg_st();
	private JSONStructProtocal.DeviceSystemFirmwareUpateInfo mDeviceSystemFirmwareUpateInfo = mJSONStructProtocal.new DeviceSystemFirmwareUpateInfo();
	private JSONStructProtocal.DeviceCustomFirmwareUpateInfo mDeviceCustomFirmwareUpateInfo = mJSONStructProtocal.new DeviceCustomFirmwareUpateInfo();
	private JSONStructProtocal.DeviceVendorFirmwareUpateInfo mDeviceVendorFirmwareUpateInfo = mJSONStructProtocal.new DeviceVendorFirmwareUpateInfo();
	private JSONStructProtocal.IPCNetUpgradeInfo_st mIPCNetUpgradeInfo_st = mJSONStructProtocal.new IPCNetUpgradeInfo_st();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_others);
		// getData must run before initView, because initView reads mDevModel and mDevVer from the
		// mDeviceData it loads.
		getData();
		language = Locale.getDefault().getCountry();
		
		// The spinner stays up until a reply dismisses it or runnable fires TIMEOUT milliseconds
		// later.
		showDiglog();
		initView();
		hander.postDelayed(runnable, TIMEOUT);

		Intent service = new Intent(this, BridgeService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; registering the stub and
		// requesting the config wait for onServiceConnected.
		bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		tv_service_sysver = findViewById(R.id.new_firmware_version_tv);
		tv_service_sysver.setOnClickListener(this);

		dev_model_tv = findViewById(R.id.dev_model_tv);
		dev_model_tv.setText(mDeviceData.mDevModel);
		updateButton = findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		setting_upgrade_progress_tv = findViewById(R.id.setting_upgrade_progress_tv);
		update_progress_layout = findViewById(R.id.update_progress_layout);
		update_progress = findViewById(R.id.update_progress);
		update_progress.setMax(100);
		service_sysver = findViewById(R.id.service_sysver);
		service_sysver.setOnClickListener(this);
		sys_new = findViewById(R.id.issysnew);
		tvsysver = findViewById(R.id.current_firmware_version_tv);
		back = findViewById(R.id.back);
		back.setOnClickListener(this);

		auto_update = findViewById(R.id.auto_update);
		// The just_update flag keeps this listener from echoing programmatic changes back to the
		// device. sysVerhander sets it only when setChecked will actually flip the box. For
		// example, if the box is unchecked and the config says true, the flag becomes true, the
		// listener fires, skips sending and clears the flag. If the states already match, no
		// callback fires and the flag stays false.
		auto_update
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 仅在用户操作时下发自动升级设置
						if (!just_update) {
							JSONStructProtocal.IPCNetAutoUpgrade_st AutoUpgrade = mJSONStructProtocal.new IPCNetAutoUpgrade_st();
							AutoUpgrade.AutoUpgrade = isChecked;
							Cmds.setDevAutoUpdate(mServiceStub, did, AutoUpgrade.toJSONString());
						}
						// Cleared after every callback so the next user tap is sent.
						just_update = false;
					}
				});

		Log.d(TAG, "DevVer:" + mDeviceData.mDevVer);
		tvsysver.setText(mDeviceData.mDevVer);
	}

	private void showDiglog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.others_status));
		progressDialog.show();
		
	}

	/**
	 * Asks the SOAP service for the newest version and the download location, then cuts values out
	 * of the response text by tag position. The offsets 5, 17 and 15 are the lengths of the
	 * opening tags. If "<ver>" sits at 0 and "</ver>" at 8, the version is substring(5, 8). If a
	 * tag is missing, indexOf gives -1, so the start becomes 4 and the end -1, and the start <=
	 * end test skips that value.
	 */
	class getFirmwareData implements Runnable {
		public void run() {
			// 调用webservice 获取最新固件版本号
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			SoapObject request = new SoapObject(serviceNameSpace,
					getUpdateInfo);
			request.addProperty("sysver", LocalSysver);
			request.addProperty("lan", language);
			envelope.bodyOut = request;
			// In ksoap2, dotNet makes the request use the namespace-qualified parameter form that
			// .NET services expect.
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			HttpTransportSE httpse = new HttpTransportSE(ConnectionURL);
			httpse.debug = true;
			try {
				// Blocking network call, so it must run off the main thread; getFirmware starts it
				// on a new Thread. The SOAPAction is the namespace followed by the method name.
				httpse.call(serviceNameSpace + getUpdateInfo, envelope);
				if (envelope.getResponse() != null) {
					String result = envelope.getResponse().toString().trim();
					Log.i("info", "-------------result:" + result);
					int verstart = result.indexOf("<ver>") + 5;
					int verend = result.indexOf("</ver>");
					if (verstart <= verend) {
						serverVer = result.substring(verstart, verend);
						// Only a non-blank version reaches sysVerhander; the download server and
						// path are parsed even when it is blank.
						if (serverVer.trim().length() > 0) {

							Message msg = new Message();
							msg.obj = serverVer;
							sysVerhander.sendMessage(msg);

						}

						int serverstart = result.indexOf("<download_server>") + 17;
						int serverend = result.indexOf("</download_server>");
						if (serverstart <= serverend) {
							download_server = result.substring(serverstart,
									serverend);
							// The file path is looked up only after a download server was found.
							int pathstart = result.indexOf("<download_file>") + 15;
							int pathend = result.indexOf("</download_file>");
							if (pathstart <= pathend) {
								filePath_sys = result.substring(pathstart,
										pathend);
								Log.i("info", "serverVer:" + serverVer
										+ ",serverPath:" + download_server
										+ ",downfilepath:" + filePath_sys);

							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the spinner if it is still showing. It is posted with the TIMEOUT delay in onCreate
	 * and immediately when a manual check in onClick ends, and removed in onDestroy.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetDatasuccess:
				tv_service_sysver.setText(HardVersion);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private boolean just_update = false;
	
	private Handler serverHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler sysVerhander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String ver = (String) msg.obj;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.e("info", "sys:" + ver);
			tv_service_sysver.setText(ver);
			just_update = auto_update.isChecked() != mIPCNetUpgradeCfg_st.AutoUpgrade.AutoUpgrade;
			auto_update.setChecked(mIPCNetUpgradeCfg_st.AutoUpgrade.AutoUpgrade);
			// A positive result from VersionUtils.compareVersion shows the new-firmware badge and
			// the update button. Otherwise the label falls back to the device's own version.
			if (VersionUtils.compareVersion(ver, mDeviceData.mDevVer) > 0) {
				sys_new.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.VISIBLE);
			}
			else{
				tv_service_sysver.setText(mDeviceData.mDevVer);		
			}
		}

	};

	private Handler sysNewHandler = new Handler() {
		public void handleMessage(Message msg) {
			sys_new.setVisibility(View.VISIBLE);
		}
	};

	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.others_sysverisnew), Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Replies whose JSON fails to parse are logged and dropped before the command switch.
	 */
	private Handler P2PMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			String json = bd.getString("json");
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (jsonData == null)
				return;

			switch (msg.what) {
			// 升级状态
			case 1081:
				// Any status reply closes the spinner that startUpdate opened.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					int ret = jsonData.getInt("ret");
					switch (ret) {
					// 开始更新
					case 0:
					case 100:
						// The visibility check makes the layout reset and the toast happen once,
						// even if several start statuses arrive.
						if(update_progress_layout.getVisibility() != View.VISIBLE){
							update_progress_layout.setVisibility(View.VISIBLE);
							setting_upgrade_progress_tv.setText(getResources().getString(R.string.setting_upgrade_progress) + " " +  0 + "%");
							Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.others_updateing), Toast.LENGTH_LONG).show();
						}
						break;
					// 正在下载
					case 610:
						// "p" is a percentage that matches setMax(100) in initView. At 100 or
						// more, the device is marked as no longer updating and the bar is hidden.
						int progress = jsonData.getInt("p");	
						update_progress.setProgress(progress);
						setting_upgrade_progress_tv.setText(getResources().getString(R.string.setting_upgrade_progress) + " " +  progress + "%");
						
						if(progress >= 100){
							// 更新完成
							mDeviceData.isUpdateing = false;
							Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.rebooting_now), Toast.LENGTH_LONG).show();
							update_progress.setVisibility(View.GONE);
						}					
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			// 升级配置
			case 1099:
				if (mIPCNetUpgradeCfg_st.parseJSON(jsonData)) {
					// 可以检测版本
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Log.d(TAG, "parse mIPCNetUpgradeCfg_st successfully!");
					// Runs on a worker thread because getFirmwareVersion blocks on HTTP. Each file
					// is fetched only if the previous one parsed, and each URL is UpgradeUrl +
					// type + "msg.json", so UpgradeUrl "U/" with SystemType "S/" gives
					// "U/S/msg.json". The posted string joins the last Direct entry's Version in
					// the order custom.vendor.system.
					new Thread(){
						public void run() {
							String url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.SystemType + "msg.json";
							if(getFirmwareVersion(url, FT_SYSTEM)){
								url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.CustomType + "msg.json";
								if(getFirmwareVersion(url, FT_CUSTOM)){
									url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.VendorType + "msg.json";
									if(getFirmwareVersion(url, FT_VENDOR)){
										Message msg = new Message();
										msg.obj = mDeviceCustomFirmwareUpateInfo.Direct[mDeviceCustomFirmwareUpateInfo.Direct.length - 1].Version + "."
												+ mDeviceVendorFirmwareUpateInfo.Direct[mDeviceVendorFirmwareUpateInfo.Direct.length - 1].Version + "."
												+ mDeviceSystemFirmwareUpateInfo.Direct[mDeviceSystemFirmwareUpateInfo.Direct.length - 1].Version;			
										sysVerhander.sendMessage(msg);
									}
								}
							}
						};
					}.start();

                }
				break;

			// 自动升级设置结果
			case 1101:
				try {
					int ret = jsonData.getInt("ret");
					// 设置成功或没变
					if (ret == 100 || ret == 0) {
						Toast.makeText(
								OthersSettingActivity.this,
								getResources().getString(R.string.setting_ok),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Selects which description object getFirmwareVersion fills.
	 */
	private final int FT_SYSTEM = 0;
	private final int FT_CUSTOM = 1;
	private final int FT_VENDOR = 2;

	/**
	 * Issues a GET with a 6 s connect timeout, buffers the whole body, and parses it into the
	 * description object chosen by type. Returns true only when that object's parseJSON succeeds.
	 * A non-200 status, an empty body, invalid JSON, an unknown type or an I/O error all return
	 * false. It blocks, so callers run it on worker threads.
	 */
	private boolean getFirmwareVersion(String urlstr, int type) {
		try {
			Log.i(TAG, "getUpdate()");
			URL url = new URL(urlstr);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			http.setConnectTimeout(6000);

			int response = http.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				http.disconnect();
			} else {
				InputStream is = http.getInputStream();				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = is.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				is.close();
				if( out.size() > 0){
					// Decoding after the full body is buffered keeps multi-byte UTF-8 characters
					// intact when they are split across 4096-byte reads.
					String jstr = out.toString("UTF-8");		
	                Log.d(TAG, "Read json from server:" + jstr);
					try {
						JSONObject jsonData = new JSONObject(jstr);
						switch(type){
						case FT_SYSTEM:
							if(mDeviceSystemFirmwareUpateInfo.parseJSON(jsonData)){
								return true;
							}
							break;
						case FT_CUSTOM:
							if(mDeviceCustomFirmwareUpateInfo.parseJSON(jsonData)){
								return true;
							}
							break;
						case FT_VENDOR:
							if(mDeviceVendorFirmwareUpateInfo.parseJSON(jsonData)){
								return true;
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 取本地版本号的第四段
	private int checkversion() {
		String[] temp = LocalSysver.split("\\.");
		String last = null;
		for (int i = 0; i < temp.length; i++) {
			System.out.println(temp[i]);
			last = temp[3];
		}
		return Integer.parseInt(last);
	}

	/**
	 * Closes the spinner and runs the SOAP version check on a new thread.
	 */
	private void getFirmware() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		new Thread(new getFirmwareData()).start();
	}
	
	private void getData() {
		did = getIntent().getStringExtra("cameraid");
		Log.i("info", "language:" + language);
		// Runs before bindService, so it relies on BridgeService.mSelf already being set by a
		// running service.
		mDeviceData = BridgeService.mSelf.getCamera(did);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops it from touching the dialog after the activity is
		// gone.
		hander.removeCallbacks(runnable);
		if (bridgeService != null) {
			// Clearing the stub stops the service from routing replies into this destroyed
			// activity's handlers.
			bridgeService.setServiceStub(null);
		}
		unbindService(conn);
	}

	@Override
	protected void onPause() {
		// Sets the transition animation used as this screen goes to the background.
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}
	
	/**
	 * Plain holder for a firmware name, version, URL and check value.
	 */
	public class FirmwareUpateInfo {
		public String name;
		public String ver;
		public String url;
		public String check;
		
		public FirmwareUpateInfo(String name, String ver, String url, String check) {
			this.name = name;
			this.ver = ver;
			this.url = url;
			this.check = check;
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.service_sysver:
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			// Manual check: each file gets up to 5 attempts, and tryTimes resets to 0 after each
			// success. For example, if the system file succeeds on the third try, the custom file
			// still gets its full 5. The breaks exit from the innermost loop outward once vendor
			// succeeds, and the combined version is posted only if the last custom entry is
			// non-null. Posting runnable at the end closes the spinner even when every attempt
			// fails.
			new Thread() {
				@Override
				public void run() {
					int tryTimes = 0;
					String url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.SystemType + "msg.json";
					while(++tryTimes <= 5){
						if(getFirmwareVersion(url, FT_SYSTEM)){
							url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.CustomType + "msg.json";
							tryTimes = 0;
							while(++tryTimes <= 5){
								if(getFirmwareVersion(url, FT_CUSTOM)){
									url = mIPCNetUpgradeCfg_st.UpgradeUrl + mIPCNetUpgradeCfg_st.VendorType + "msg.json";
									tryTimes = 0;
									while(++tryTimes <= 5){
										
										if(getFirmwareVersion(url, FT_VENDOR)){
											if(!(mDeviceCustomFirmwareUpateInfo.Direct[mDeviceCustomFirmwareUpateInfo.Direct.length - 1] == null))
											{
												Message msg = new Message();
												msg.obj = mDeviceCustomFirmwareUpateInfo.Direct[mDeviceCustomFirmwareUpateInfo.Direct.length - 1].Version + "."
														+ mDeviceVendorFirmwareUpateInfo.Direct[mDeviceVendorFirmwareUpateInfo.Direct.length - 1].Version + "."
														+ mDeviceSystemFirmwareUpateInfo.Direct[mDeviceSystemFirmwareUpateInfo.Direct.length - 1].Version;			
												sysVerhander.sendMessage(msg);
											}												
											break;
										}
									}
									break;
								}
							}												
							break;
						}
					}
					hander.post(runnable);
				};
			}.start();

			break;
		case R.id.btn_update:
			try {
				startUpdate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * Sends the upgrade only when the device is connected and the newest system, custom and vendor
	 * entries all exist. Each stage copies that entry's version and check values into
	 * mIPCNetUpgradeInfo_st, and any missing entry shows the failure toast. After sending, the
	 * progress layout shows 0% and isUpdateing is set; the 1081 handler clears it when progress
	 * reaches 100.
	 */
	private void startUpdate() throws JSONException {
		// 状态2表示设备已连接
		if (mDeviceData.status != 2) {
			Toast.makeText(
					OthersSettingActivity.this,
					getResources().getString(R.string.eth_setparams_failed),
					Toast.LENGTH_LONG).show();
		}
		else{
			JSONStructProtocal.ServerSystemUpgradeFileMsg_st serverSystemUpgradeFileMsg_st 
				= mDeviceSystemFirmwareUpateInfo.Direct[mDeviceSystemFirmwareUpateInfo.Direct.length - 1];
			if(serverSystemUpgradeFileMsg_st != null){
				mIPCNetUpgradeInfo_st.UpgradeSystemInfo.version = serverSystemUpgradeFileMsg_st.Version;
				mIPCNetUpgradeInfo_st.UpgradeSystemInfo.usrcheck = serverSystemUpgradeFileMsg_st.UsrCheck;
				mIPCNetUpgradeInfo_st.UpgradeSystemInfo.systemcheck = serverSystemUpgradeFileMsg_st.SystemCheck;
				mIPCNetUpgradeInfo_st.UpgradeSystemInfo.webcheck = serverSystemUpgradeFileMsg_st.WebCheck;
				JSONStructProtocal.ServerCustomUpgradeFileMsg_st serverCustomUpgradeFileMsg_st
					= mDeviceCustomFirmwareUpateInfo.Direct[mDeviceCustomFirmwareUpateInfo.Direct.length - 1];
				if(serverCustomUpgradeFileMsg_st != null){
					mIPCNetUpgradeInfo_st.UpgradeCustomInfo.version = serverCustomUpgradeFileMsg_st.Version;
					mIPCNetUpgradeInfo_st.UpgradeCustomInfo.customcheck = serverCustomUpgradeFileMsg_st.CustomCheck;
					JSONStructProtocal.ServerVendorUpgradeFileMsg_st serverVendorUpgradeFileMsg_st
						= mDeviceVendorFirmwareUpateInfo.Direct[mDeviceVendorFirmwareUpateInfo.Direct.length - 1];
					
					if(serverVendorUpgradeFileMsg_st != null){
						mIPCNetUpgradeInfo_st.UpgradeVendorInfo.version = serverVendorUpgradeFileMsg_st.Version;
						mIPCNetUpgradeInfo_st.UpgradeVendorInfo.vendorcheck = serverVendorUpgradeFileMsg_st.VendorCheck;
						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
						if(update_progress_layout.getVisibility() != View.VISIBLE){
							update_progress_layout.setVisibility(View.VISIBLE);
						}
						setting_upgrade_progress_tv.setText(getResources().getString(R.string.setting_upgrade_progress) + " " +  0 + "%");
						Cmds.startUpdate(mServiceStub, did, mIPCNetUpgradeInfo_st.toJSONString());
						mDeviceData.isUpdateing = true;
					}
					else{
						Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.updatefirmware_faile), Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.updatefirmware_faile), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.updatefirmware_faile), Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
