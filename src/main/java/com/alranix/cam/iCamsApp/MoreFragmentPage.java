/*
 * Builds an about page with two actions: checking a remote XML feed for a newer app version, and
 * sharing an app download image or link. The check runs on a worker thread that parses the feed,
 * compares its version with the installed versionName, and reports to getHandler with code 0 (no
 * newer version), 1 (newer version) or 2 (failure). Accepting an update starts downLoad, whose
 * thread streams the package to external storage and posts progress codes to downhandler. When the
 * download finishes, down and update check that the archive has this app's package name and
 * signatures before passing it to the system installer.
 */
package com.alranix.cam.iCamsApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.utils.VersionUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MoreFragmentPage extends Fragment {

	private static final String uriString = "http://www.vendor.example";
	private static final String uriUpdate = "http://www.vendor.example:9090/android/app/professional/update.xml";
	private static final String app_download_url = "http://www.vendor.example:9090/android/app/professional/update.apk";
	private View mRootView;
	private static final String TAG = "AboutActivity";
	private TextView tvUpdate = null;
	private TextView tvAbout = null;
	private Button btnOK = null;
	private Button btnAboutOK = null;
	/**
	 * Spinner shown by checkUpdate while the feed is fetched; each getHandler branch dismisses it.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * ver, downloadurl and both descriptions are written by the check thread and read by
	 * getHandler case 1, which runs only after the thread has sent its message.
	 */
	private String ver = null;
	private String downloadurl = null;
	private String updatedescript = null;
	private String updateengdescript = null; // 更新的英文提示
	/**
	 * Content-Length of the package response; it is -1 when the server does not send a length.
	 */
	private int fileLength;
	private static final String UPDATE_SAVENAME = "update.apk";
	private ImageButton share_btn;
	private ProgressDialog progressDialog = null;
	private TextView tvOnlineCDURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused, so listeners and the spinner are created only
		// on the first call; onDestroyView detaches it so it can be attached again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.about_layout_fragment,
					container, false);
			vserprogressdialog = new ProgressDialog(getActivity());
			vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			vserprogressdialog.setMessage(getString(R.string.searching_tip));
			tvUpdate = mRootView.findViewById(R.id.checkupdate_shou);
			share_btn = mRootView.findViewById(R.id.share_btn);
			tvUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkUpdate();
				}
			});
			share_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new full-screen translucent dialog is built on every tap and discarded
					// when dismissed.
					final Dialog lDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
					lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					lDialog.setContentView(R.layout.qrcodedialogview);
					TextView tv_dialog = lDialog.findViewById(R.id.dialog_title);
					tv_dialog.setText(R.string.share_app);
					ImageView qr_Image = lDialog.findViewById(R.id.qrcode_img);
					qr_Image.setBackgroundResource(R.drawable.app_download_page);
					Button share_button = lDialog.findViewById(R.id.share_qrcode_btn);
					share_button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
					share_button.getPaint().setAntiAlias(true);// 抗锯齿
					share_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							File dir = new File(Environment.getExternalStorageDirectory(),"ipcam/uuid_qrcode");
							if (!dir.exists()) {
								dir.mkdirs();
							}
							File file = new File(dir, "app" + ".jpg");
							// The JPEG is written only when the file is missing, so later taps
							// share the copy that is already saved.
							if (!file.exists()) {
								FileOutputStream fos;
								try {
									fos = new FileOutputStream(file);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									return;
								}
								BitmapDrawable bd = (BitmapDrawable) MoreFragmentPage.this.getActivity().getResources().getDrawable(R.drawable.app_download_page);// 获得图片
								Bitmap bmp = bd.getBitmap();// 成bitmap
								if (bmp.compress(Bitmap.CompressFormat.JPEG, 100,fos)) {
									try {
										fos.flush();
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							Intent shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
							shareIntent.setType("image/jpeg");
							MoreFragmentPage.this.getActivity().startActivity(Intent.createChooser(shareIntent, MoreFragmentPage.this.getActivity().getResources().getString(R.string.choose)));
						}
					});
					Button copy_button = lDialog.findViewById(R.id.copy_id_btn);
					copy_button.setText(R.string.operation_copy);
					copy_button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
					copy_button.getPaint().setAntiAlias(true);// 抗锯齿
					copy_button.setOnClickListener(new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							ClipboardManager clipboard = (ClipboardManager) MoreFragmentPage.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							// Copies the fixed app_download_url constant, not the downloadurl read
							// from the feed.
							clipboard.setText(app_download_url);
							String text = MoreFragmentPage.this.getActivity().getResources().getString(R.string.str_copy_done);
							Toast.makeText(MoreFragmentPage.this.getActivity(), text,Toast.LENGTH_SHORT).show();
						}
					});

					Button ok_button = lDialog.findViewById(R.id.ok);
					ok_button.setText(R.string.str_ok);
					ok_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lDialog.dismiss();
						}
					});
					lDialog.show();
				}
			});
		}
		return mRootView;
	}

	// 启动浏览器
	private void goWeb() {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(uriString);
		it.setData(uri);
		startActivity(it);
	}

	/**
	 * The spinner is shown before the thread starts, so every result code has a dialog to dismiss.
	 */
	private void checkUpdate() {
		vserprogressdialog.show();
		getUpdate();
	}

	private void getUpdate() {
		// Network access cannot run on the main thread; results leave this thread only as
		// getHandler messages.
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate);
					HttpURLConnection http = (HttpURLConnection) url.openConnection();
					http.setRequestMethod("GET");
					http.setConnectTimeout(6000);
					// Any status other than 200 is reported as code 2, the same as a parse
					// failure.
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = http.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							// 禁止DOCTYPE，防止外部实体注入
							try {
								// If the parser rejects this feature, the exception is ignored and
								// parsing continues with the factory defaults.
								factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							} catch (ParserConfigurationException e1) {
								// 解析器不支持该特性
							}
							DocumentBuilder builder = factory.newDocumentBuilder();
							 // Only the first UPDATE element is read, and only the text of the
							 // first ver, downloadurl, desc and desceng child under it.
							 NodeList nodeList = builder.parse(is).getElementsByTagName("UPDATE");
							 Element em = (Element)nodeList.item(0);
							 ver = em.getElementsByTagName("ver").item(0).getFirstChild().getNodeValue();
							 downloadurl = em.getElementsByTagName("downloadurl").item(0).getFirstChild().getNodeValue();
							 // 中英文更新说明
							 updatedescript = em.getElementsByTagName("desc").item(0).getFirstChild().getNodeValue();
							 Log.d(TAG, "desc:"+updatedescript);
							 updateengdescript = em.getElementsByTagName("desceng").item(0).getFirstChild().getNodeValue();
							 Log.d(TAG, "desc:"+updateengdescript);
							// compareVersion decides the branch: a result of 0 or less sends code
							// 0, and anything greater sends code 1, which offers the download.
							if (VersionUtils.compareVersion(ver, getVersionName()) <= 0) {
								Message msg = new Message();
								msg.what = 0;
								getHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							}
						} catch (SAXException e1) {
							e1.printStackTrace();
							getHandler.sendEmptyMessage(2);
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
							getHandler.sendEmptyMessage(2);
						}
					} else {
						getHandler.sendEmptyMessage(2);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Connection failures and timeouts land here and are shown as the failure
					// toast.
					e.printStackTrace();
					getHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * A Handler made without a Looper binds to the thread that creates the fragment, so these
	 * branches can touch dialogs that the worker thread cannot.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				vserprogressdialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MoreFragmentPage.this.getActivity());
				dialog.setTitle(getResources().getText(R.string.update_result));
				dialog.setMessage(getResources()
						.getText(R.string.updateversion));
				dialog.setPositiveButton(
						getResources().getText(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 1:
				vserprogressdialog.dismiss();
				AlertDialog.Builder adb = new AlertDialog.Builder(
						MoreFragmentPage.this.getActivity());
				adb.setTitle(getResources().getText(R.string.update_result));
				// Example: with installed 1.2.0 and feed 1.3.0, the message is the updates text, "
				// 1.2.0,", the updatess text, " 1.3.0:", a newline, then the Chinese or English
				// description.
				String noticemessage=getResources().getText(R.string.updates)+ " "+ getVersionName()	+ "," + getText(R.string.updatess)+" "+ver + ":\n";
				if(isZh()){
					noticemessage=noticemessage+updatedescript;
				}else{
					noticemessage=noticemessage+updateengdescript;
				}

				adb.setMessage(noticemessage);

				adb.setPositiveButton(getResources().getText(R.string.str_update), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If external storage is not mounted, tapping update does nothing more.
						if (isSDCardValid()) {
							try {
								progressDialog = new ProgressDialog(MoreFragmentPage.this.getActivity());
								progressDialog.setTitle(getResources().getText(R.string.downloading));
								progressDialog.setMessage(getResources().getText(R.string.downwait));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								// progressDialog must be assigned before downLoad, because
								// downLoad and downhandler both use it.
								downLoad(downloadurl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

				// A null listener means the negative button only closes the dialog.
				adb.setNegativeButton(	getResources().getText(R.string.str_noupdate), null);
				adb.create().show();
				break;
			case 2:
				vserprogressdialog.dismiss();
				Toast.makeText(MoreFragmentPage.this.getActivity(), R.string.checkupdate_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Returns null when the package lookup fails, and that null is placed as-is into the update
	 * message.
	 */
	private String getVersionName() {
		PackageManager packageManager = MoreFragmentPage.this.getActivity().getPackageManager();
		PackageInfo packInfo = null;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(
					MoreFragmentPage.this.getActivity().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	// 是否为中文环境
	private boolean isZh() {    
        Locale locale = getResources().getConfiguration().locale;    
        String language = locale.getLanguage();    
        // Matches on the language code, so "zh" gives true and "en" gives false.
        if (language.endsWith("zh"))    
            return true;    
        else    
            return false;    
    }
	/**
	 * Written by the download thread and read by downhandler case 1 on the main thread.
	 */
	private int downloadPercent = 0;
	/**
	 * Download codes: 0 sets the dialog maximum, 1 shows the percentage, 2 dismisses the dialog,
	 * and 3 dismisses it and shows the failure toast.
	 */
	Handler downhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The maximum is in whole MiB through integer division: 5,242,880 bytes gives
					// 5, and anything under 1 MiB gives 0.
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;
				case 1:
					progressDialog.setMessage((getResources().getText(R.string.alreadydown)+""	) + (downloadPercent) + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(MoreFragmentPage.this.getActivity(), R.string.downloadfail, Toast.LENGTH_LONG).show();
					Log.d("info", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	private void send(int what) {
		Message msg = new Message();
		msg.what = what;
		downhandler.sendMessage(msg);
	}

	/**
	 * Posting to downhandler runs the install step on the main thread, after the progress messages
	 * already in its queue.
	 */
	void down() {
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(
						MoreFragmentPage.this.getActivity(),
						getResources().getText(R.string.downloadinstall),
						Toast.LENGTH_LONG).show();
				update();
			}
		});
	}
	void update() {
		// This must be the same path and name that downLoad writes to.
		File file = new File(Environment.getExternalStorageDirectory().getPath(), UPDATE_SAVENAME);
		// A package with a different name or different signers is deleted and not installed; only
		// the log records the reason.
		if (!isSignedAsThisApp(file)) {
			Log.d(TAG, "update package signature mismatch");
			file.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the installer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),	"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void downLoad(final String url) {
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient http = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = http.execute(get);
					HttpEntity entity = response.getEntity();
					// The long length is cast to int, so -1 (unknown length) stays -1.
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();
					if (fileLength > 0 || is != null) {
						File file = new File(Environment.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						FileOutputStream fos = new FileOutputStream(file);
						// The buffer is 1 MiB, so each read can move up to 1,048,576 bytes.
						byte buf[] = new byte[1 << 20];
						int ch = -1;
						int pro = 0;
						downloadPercent = 0;
						send(0);
						while ((ch = is.read(buf)) != -1) {
							fos.write(buf, 0, ch);
							pro += ch;
							// pro * 100L is computed in long because 30,000,000 * 100 overflows
							// int. Example: 2,500,000 of 5,000,000 bytes gives 50. An unknown
							// length keeps the percentage at 0.
							downloadPercent = fileLength > 0 ? (int) (pro * 100L / fileLength) : 0;
							// One progress message is sent per read, so the dialog text updates
							// once for each chunk.
							send(1);
						}
						fos.flush();
						if (fos != null) {
							fos.close();
						}
						// down runs only after the stream is flushed and closed, so the installer
						// reads the complete file.
						down();
					} else {
						send(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					send(3);
				} catch (IOException e) {
					e.printStackTrace();
					send(3);
				}
			}
		}.start();
	}

	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Compares signatures as sets, so their order does not matter and repeated entries count once.
	 * It returns false if the archive cannot be read, has no signatures, or names another package.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = MoreFragmentPage.this.getActivity().getPackageManager();
		String ownName = MoreFragmentPage.this.getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !ownName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A view that still has a parent cannot be added to a new container. Removing it here lets the
	 * cached mRootView be returned again, but removeAllViews also clears the parent's other
	 * children.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mRootView != null)
		{
			ViewGroup parentViewGroup = (ViewGroup) mRootView.getParent();
			if (null != parentViewGroup)
				parentViewGroup.removeAllViews();
		}
	}
}
