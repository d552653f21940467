/*
 * Shows the camera name and id from the starting intent's camera_name and cameraid extras, one per
 * line, in a padded TextView that fills the screen.
 */
package com.alranix.cam.iCamsApp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// 某台摄像机的报警记录页，显示打开它的摄像机
public class AlarmLogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.alarm_record_list);
		TextView tv = new TextView(this);
		tv.setPadding(16, 16, 16, 16);
		tv.setText(getIntent().getStringExtra("camera_name") + "\n" + getIntent().getStringExtra("cameraid"));
		setContentView(tv);
	}
}
