/*
 * STAND-IN for the P2P camera link library and the camera behind it: a device that can't be had here.
 * In-process: connect() reports status 2 and the model and version of each camera that
 * stubs/camera.properties knows (an unknown id never connects); send() answers the three firmware
 * commands from the camera's own state, read from that file when it connects.
 */
package camlink;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraLink {
	public interface Listener {
		void onStatus(String did, int status);

		void onDeviceInfo(String did, String model, String version);

		void onMessage(String did, int cmd, String json);
	}

	public static final int STATUS_CONNECTED = 2;
	private static final Map<String, CameraLink> links = new HashMap<String, CameraLink>();

	private final String did;
	private final Listener listener;
	private final Properties settings = new Properties();
	private String version;
	private boolean autoUpgrade;

	private CameraLink(String did, Listener listener) throws IOException {
		this.did = did;
		this.listener = listener;
		try (FileInputStream in = new FileInputStream("stubs/camera.properties")) {
			settings.load(in);
		}
		version = settings.getProperty(did + ".version");
		autoUpgrade = Boolean.parseBoolean(settings.getProperty(did + ".AutoUpgrade"));
	}

	public static void connect(String did, Listener listener) throws IOException {
		CameraLink link = new CameraLink(did, listener);
		if (link.version == null) {
			return;
		}
		links.put(did, link);
		listener.onDeviceInfo(did, link.settings.getProperty(did + ".model"), link.version);
		listener.onStatus(did, STATUS_CONNECTED);
	}

	public static void send(String did, int cmd, String json) {
		CameraLink link = links.get(did);
		if (link != null) {
			try {
				link.answer(cmd, new JSONObject(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void answer(int cmd, JSONObject request) throws JSONException {
		switch (cmd) {
		case 1098: // upgrade config
			JSONObject cfg = new JSONObject();
			for (String key : new String[] { "UpgradeUrl", "SystemType", "CustomType", "VendorType" }) {
				cfg.put(key, settings.getProperty(key));
			}
			cfg.put("AutoUpgrade", new JSONObject().put("AutoUpgrade", autoUpgrade));
			listener.onMessage(did, 1099, cfg.toString());
			break;
		case 1100: // auto-upgrade flag
			boolean wanted = request.getBoolean("AutoUpgrade");
			int ret = wanted == autoUpgrade ? 100 : 0;
			autoUpgrade = wanted;
			listener.onMessage(did, 1101, "{\"ret\":" + ret + "}");
			break;
		case 1080: // upgrade: custom.vendor.system is the version it runs afterwards
			String next = request.getJSONObject("UpgradeCustomInfo").getString("version") + "."
					+ request.getJSONObject("UpgradeVendorInfo").getString("version") + "."
					+ request.getJSONObject("UpgradeSystemInfo").getString("version");
			listener.onMessage(did, 1081, "{\"ret\":0}");
			for (int p = 20; p <= 100; p += 20) {
				listener.onMessage(did, 1081, "{\"ret\":610,\"p\":" + p + "}");
			}
			version = next;
			listener.onDeviceInfo(did, settings.getProperty(did + ".model"), version);
			break;
		}
	}
}
