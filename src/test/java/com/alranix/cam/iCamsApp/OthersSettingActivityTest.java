/*
 * Opens the firmware settings screen for three cameras: one behind the newest firmware, one on it,
 * and one that the camera link never connects. The tests check the model and versions shown, the
 * server check and recheck, and that only a user's tap sends the auto-upgrade flag. They also
 * follow the upgrade to its end and check the failure for an offline camera and the back button.
 */
package com.alranix.cam.iCamsApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OthersSettingActivityTest {
	/**
	 * OFFLINE has no version in the camera link's settings, so it never connects and its status
	 * stays 0.
	 */
	private static final String OLDER = "CAMA-000101-KQWRT";
	private static final String NEWEST = "CAMA-000102-PLMNB";
	private static final String OFFLINE = "CAMA-000103-ZXCVB";

	@Before
	public void serve() throws Exception {
		AppHost.serveStubs();
	}

	// As the host starts it: the service there, an intent with cameraid, the service bound.
	private OthersSettingActivity open(String did) {
		// A fresh service per open connects every camera again, so each opening starts from the
		// state read from the settings at connect.
		AppHost.startService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersSettingActivity.class).putExtra("cameraid", did);
		return Robolectric.buildActivity(OthersSettingActivity.class, intent).setup().get();
	}

	private static String text(OthersSettingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private void checked(OthersSettingActivity activity) throws Exception {
		// The new-version text stays empty until the server's answer has been read, so non-empty
		// text marks the check as done.
		AppHost.waitFor(() -> text(activity, R.id.new_firmware_version_tv).length() > 0);
	}

	@Test
	public void checkShowsTheNewestVersionAndOffersItWhenNewer() throws Exception {
		OthersSettingActivity activity = open(OLDER);
		assertEquals("IPC-720P", text(activity, R.id.dev_model_tv));
		assertEquals("10.20.25", text(activity, R.id.current_firmware_version_tv));
		checked(activity);
		assertEquals("10.20.30", text(activity, R.id.new_firmware_version_tv));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.issysnew).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_update).getVisibility());

		activity = open(NEWEST);
		checked(activity);
		assertEquals("10.20.30", text(activity, R.id.new_firmware_version_tv));
		assertEquals(View.GONE, activity.findViewById(R.id.issysnew).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_update).getVisibility());
	}

	@Test
	public void recheckReadsTheServerAgain() throws Exception {
		OthersSettingActivity activity = open(OLDER);
		checked(activity);
		((TextView) activity.findViewById(R.id.new_firmware_version_tv)).setText("");

		// Clearing the text above lets checked tell this second answer from the first.
		activity.findViewById(R.id.service_sysver).performClick();
		checked(activity);
		assertEquals("10.20.30", text(activity, R.id.new_firmware_version_tv));

		// With answers cut, the recheck must still close its spinner dialog.
		AppHost.withLinkDropping(() -> {
			activity.findViewById(R.id.service_sysver).performClick();
			Dialog spinner = ShadowDialog.getLatestDialog();
			AppHost.waitFor(() -> !spinner.isShowing());
			return null;
		});
	}

	@Test
	public void onlyTheUsersToggleReachesTheCamera() throws Exception {
		for (String did : new String[] { OLDER, NEWEST }) {
			ShadowToast.reset();
			OthersSettingActivity activity = open(did);
			checked(activity);
			CheckBox auto = (CheckBox) activity.findViewById(R.id.auto_update);
			// The box mirrors each camera's flag: on for OLDER and off for NEWEST.
			assertEquals(OLDER.equals(did), auto.isChecked());
			// No toast yet shows that filling the box from the camera sent no set command.
			assertNull(ShadowToast.getLatestToast());

			// The tap flips the flag, which the camera link answers with ret 0, and the app shows
			// setting_ok.
			auto.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(string(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void upgradeRunsToTheNewVersion() throws Exception {
		OthersSettingActivity activity = open(OLDER);
		checked(activity);

		activity.findViewById(R.id.btn_update).performClick();
		// The camera link answers the upgrade within the send call, first ret 0 and then progress
		// from 20 to 100, so one idle runs every update.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.update_progress)).getProgress());
		assertEquals(string(R.string.rebooting_now), ShadowToast.getTextOfLatestToast());
		// The camera link builds the new version from the custom, vendor and system versions
		// joined with dots. It reaches the bean through BridgeService.onDeviceInfo.
		assertEquals("10.20.30", BridgeService.mSelf.getCamera(OLDER).mDevVer);
		assertFalse(BridgeService.mSelf.getCamera(OLDER).isUpdateing);
	}

	@Test
	public void upgradeOfACameraNotConnectedFails() {
		OthersSettingActivity activity = open(OFFLINE);
		// No connected status was ever reported, so the failure toast comes at once, without
		// idling the looper.
		activity.findViewById(R.id.btn_update).performClick();
		assertEquals(string(R.string.eth_setparams_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheScreen() {
		OthersSettingActivity activity = open(OLDER);
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
