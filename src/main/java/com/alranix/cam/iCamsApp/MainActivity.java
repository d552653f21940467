/*
 * Starts BridgeService and binds to it. Once the binding connects, it adds the notice and more
 * pages, so they appear only when the service and its cameras are there. The binding is released
 * when the activity is destroyed.
 */
package com.alranix.cam.iCamsApp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

// 启动页：启动 BridgeService，服务就绪后再显示报警记录页和关于页
public class MainActivity extends FragmentActivity implements ServiceConnection {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent service = new Intent(this, BridgeService.class);
		// Starting the service as well as binding it keeps it running after this activity unbinds.
		startService(service);
		bindService(service, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Fragments restored after the activity is recreated are still in the manager, so this
		// check stops a second pair from being added.
		if (getSupportFragmentManager().findFragmentById(R.id.notice_page) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.notice_page, new NoticeFragmentPage())
					.add(R.id.more_page, new MoreFragmentPage())
					.commit();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}
}
