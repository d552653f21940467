/*
 * Launches the app through AppHost and checks three things: the notice page lists the three
 * configured cameras, the more page's buttons exist, and tapping a camera opens its alarm log with
 * the right name and id.
 */
package com.alranix.cam.iCamsApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsBothPagesWithTheCameras() {
		MainActivity activity = AppHost.launch();

		ListView list = (ListView) activity.findViewById(R.id.notice_fragement_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Row 0 is built straight from the adapter, where text1 holds the camera's name.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("Front door", row.getText().toString());
		assertNotNull(activity.findViewById(R.id.checkupdate_shou));
		assertNotNull(activity.findViewById(R.id.share_btn));
	}

	@Test
	public void tapOnACameraOpensItsAlarmLog() {
		MainActivity activity = AppHost.launch();
		ListView list = (ListView) activity.findViewById(R.id.notice_fragement_listview);

		// Item 1 is the second camera, so its did and name must reach the alarm log through the
		// intent.
		shadowOf(list).performItemClick(1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmLogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CAMA-000102-PLMNB", intent.getStringExtra("cameraid"));
		AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, intent).setup().get();
		// AlarmLogActivity's only view is the TextView set as its content, so it is the first
		// child of the content frame.
		TextView shown = (TextView) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Garage\nCAMA-000102-PLMNB", shown.getText().toString());
	}
}
