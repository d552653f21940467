/*
 * Drives the more page's update check, download and share dialog against the local server started
 * before each test. checkUpdate clicks the check button and returns the dialog that follows. The
 * tests read its message for the current and server versions and for the description in the device
 * language. They also follow the download offer to success or to a dropped link, and walk the
 * share dialog's three buttons.
 */
package com.alranix.cam.iCamsApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentPageTest {
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		AppHost.serveStubs();
		activity = AppHost.launch();
	}

	private AlertDialog checkUpdate() throws Exception {
		activity.findViewById(R.id.checkupdate_shou).performClick();
		// Polls until the newest alert dialog is no longer a ProgressDialog, then returns it.
		AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void newerVersionShowsTheEnglishDescription() throws Exception {
		// The expected text shows the app as 1.0.0 and the server as 1.0.1, so the newer-version
		// message appears with its English description.
		assertEquals("Current version 1.0.0,new version 1.0.1:\nFixes how the alarm record list shows", message(checkUpdate()));
	}

	@Test
	@Config(qualifiers = "zh")
	public void newerVersionShowsTheChineseDescriptionUnderZh() throws Exception {
		// The zh qualifier switches the locale, so the description comes from the Chinese entry.
		assertTrue(message(checkUpdate()).endsWith(":\n修复报警记录列表的显示问题"));
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		// When the app's version equals the server's 1.0.1, the check shows the updateversion text
		// instead of an offer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.1";
		assertEquals(activity.getString(R.string.updateversion), message(checkUpdate()));
		// 0.10.0 against 1.0.1 is decided by the first segments, 0 and 1, so the app is older and
		// the offer appears.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "0.10.0";
		assertTrue(message(checkUpdate()).startsWith("Current version 0.10.0,new version 1.0.1:"));
	}

	/**
	 * Waits for the failure toast, then requires that the latest dialog has been closed.
	 */
	private void failedWith(int text) throws Exception {
		String failure = activity.getString(text);
		AppHost.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDroppedLinkClosesTheDownloadAndTheCheckAndSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog offer = checkUpdate();
		// Both the download from the offer and a fresh check run while every server answer breaks
		// off after its headers.
		AppHost.withLinkDropping(() -> {
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			failedWith(R.string.downloadfail);
			activity.findViewById(R.id.checkupdate_shou).performClick();
			failedWith(R.string.checkupdate_fail);
			return null;
		});
	}

	@Test
	public void updateDownloadsAndRefusesAPackageNotSignedAsThisApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		checkUpdate().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String done = activity.getString(R.string.downloadinstall);
		AppHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

		// The last dialog is the download's progress dialog, which must read 100% by the time the
		// install toast shows.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.alreadydown) + "100%", shadowOf(progress).getMessage().toString());
		// The test requires that update.apk is gone afterwards and that no install activity was
		// started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareDialogSharesCopiesAndCloses() {
		activity.findViewById(R.id.share_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.share_qrcode_btn).performClick();
		// The QR image is expected at this path on external storage and must not be empty.
		File image = new File(Environment.getExternalStorageDirectory(), "ipcam/uuid_qrcode/app.jpg");
		assertTrue(image.length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

		dialog.findViewById(R.id.copy_id_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the app's download address on the clipboard and confirms with a
		// toast.
		assertEquals("http://www.vendor.example:9090/android/app/professional/update.apk", clipboard.getText().toString());
		assertEquals(activity.getString(R.string.str_copy_done), ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.ok).performClick();
		// Idling lets a dismissal posted to the main looper finish before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
