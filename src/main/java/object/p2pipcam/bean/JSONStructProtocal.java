/*
 * Maps the JSON exchanged with cameras and the upgrade server onto holder classes whose field
 * names match the JSON keys. Incoming objects are read with parseJSON, which returns false instead
 * of throwing when a key is missing. Outgoing objects are built with toJSONString, which returns
 * null on a JSON error. All the classes are inner, so each one is created from an outer instance,
 * as in protocal.new IPCNetUpgradeCfg_st(). The three firmware-info classes share direct, which
 * reads the server's Direct array into files of the matching kind.
 */
package object.p2pipcam.bean;

import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 设备与升级服务器的 JSON 结构，键名即字段名
public class JSONStructProtocal {

	// 自动升级开关
	public class IPCNetAutoUpgrade_st {
		public boolean AutoUpgrade;

		public String toJSONString() {
			try {
				return new JSONObject().put("AutoUpgrade", AutoUpgrade).toString();
			} catch (JSONException e) {
				return null;
			}
		}
	}

	// 设备的升级配置
	public class IPCNetUpgradeCfg_st {
		public String UpgradeUrl;
		public String SystemType;
		public String CustomType;
		public String VendorType;
		public IPCNetAutoUpgrade_st AutoUpgrade = new IPCNetAutoUpgrade_st();

		/**
		 * Keys are read in order, so a failure partway leaves the earlier fields already
		 * overwritten. For example, JSON without VendorType replaces UpgradeUrl, SystemType and
		 * CustomType, then returns false and keeps the old VendorType.
		 */
		public boolean parseJSON(JSONObject json) {
			try {
				UpgradeUrl = json.getString("UpgradeUrl");
				SystemType = json.getString("SystemType");
				CustomType = json.getString("CustomType");
				VendorType = json.getString("VendorType");
				// The flag is read from a nested object, {"AutoUpgrade":{"AutoUpgrade":true}}, not
				// from a plain boolean.
				AutoUpgrade.AutoUpgrade = json.getJSONObject("AutoUpgrade").getBoolean("AutoUpgrade");
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	// 服务器 msg.json 中的一个升级文件，从 Direct 的一项读出
	private interface FileMsg {
		/**
		 * Fills the object from one Direct item. A missing key throws, which direct turns into a
		 * null result.
		 */
		void read(JSONObject item) throws JSONException;
	}

	public class ServerSystemUpgradeFileMsg_st implements FileMsg {
		public String Version;
		public String UsrCheck;
		public String SystemCheck;
		public String WebCheck;

		public void read(JSONObject item) throws JSONException {
			Version = item.getString("Version");
			UsrCheck = item.getString("UsrCheck");
			SystemCheck = item.getString("SystemCheck");
			WebCheck = item.getString("WebCheck");
		}
	}

	public class ServerCustomUpgradeFileMsg_st implements FileMsg {
		public String Version;
		public String CustomCheck;

		public void read(JSONObject item) throws JSONException {
			Version = item.getString("Version");
			CustomCheck = item.getString("CustomCheck");
		}
	}

	public class ServerVendorUpgradeFileMsg_st implements FileMsg {
		public String Version;
		public String VendorCheck;

		public void read(JSONObject item) throws JSONException {
			Version = item.getString("Version");
			VendorCheck = item.getString("VendorCheck");
		}
	}

	// msg.json 的 Direct 数组：至少一项且每项的键都在时才返回，否则 null
	private <T extends FileMsg> T[] direct(JSONObject json, IntFunction<T[]> newArray, Supplier<T> newFile) {
		try {
			JSONArray items = json.getJSONArray("Direct");
			// Java cannot create a T[] by itself, so the caller passes the array constructor and a
			// constructor for each item.
			T[] files = newArray.apply(items.length());
			for (int i = 0; i < files.length; i++) {
				files[i] = newFile.get();
				// A non-object item, or one missing a key, throws here, so one bad item discards
				// the whole array.
				files[i].read(items.getJSONObject(i));
			}
			return files.length > 0 ? files : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public class DeviceSystemFirmwareUpateInfo {
		public ServerSystemUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			ServerSystemUpgradeFileMsg_st[] files = direct(json, ServerSystemUpgradeFileMsg_st[]::new, ServerSystemUpgradeFileMsg_st::new);
			// On failure the previous Direct is kept, so a bad reply never clears files read from
			// an earlier good one.
			Direct = files != null ? files : Direct;
			return files != null;
		}
	}

	public class DeviceCustomFirmwareUpateInfo {
		public ServerCustomUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			ServerCustomUpgradeFileMsg_st[] files = direct(json, ServerCustomUpgradeFileMsg_st[]::new, ServerCustomUpgradeFileMsg_st::new);
			Direct = files != null ? files : Direct;
			return files != null;
		}
	}

	public class DeviceVendorFirmwareUpateInfo {
		public ServerVendorUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			ServerVendorUpgradeFileMsg_st[] files = direct(json, ServerVendorUpgradeFileMsg_st[]::new, ServerVendorUpgradeFileMsg_st::new);
			Direct = files != null ? files : Direct;
			return files != null;
		}
	}

	// 下发给设备的升级信息
	public class IPCNetUpgradeInfo_st {
		public UpgradeSystemInfo_st UpgradeSystemInfo = new UpgradeSystemInfo_st();
		public UpgradeCustomInfo_st UpgradeCustomInfo = new UpgradeCustomInfo_st();
		public UpgradeVendorInfo_st UpgradeVendorInfo = new UpgradeVendorInfo_st();

		/**
		 * A null field leaves its key out of the nested object, because org.json's put removes a
		 * key when it is given null.
		 */
		public String toJSONString() {
			try {
				return new JSONObject()
						.put("UpgradeSystemInfo", new JSONObject()
								.put("version", UpgradeSystemInfo.version)
								.put("usrcheck", UpgradeSystemInfo.usrcheck)
								.put("systemcheck", UpgradeSystemInfo.systemcheck)
								.put("webcheck", UpgradeSystemInfo.webcheck))
						.put("UpgradeCustomInfo", new JSONObject()
								.put("version", UpgradeCustomInfo.version)
								.put("customcheck", UpgradeCustomInfo.customcheck))
						.put("UpgradeVendorInfo", new JSONObject()
								.put("version", UpgradeVendorInfo.version)
								.put("vendorcheck", UpgradeVendorInfo.vendorcheck))
						.toString();
			} catch (JSONException e) {
				return null;
			}
		}
	}

	public class UpgradeSystemInfo_st {
		public String version;
		public String usrcheck;
		public String systemcheck;
		public String webcheck;
	}

	public class UpgradeCustomInfo_st {
		public String version;
		public String customcheck;
	}

	public class UpgradeVendorInfo_st {
		public String version;
		public String vendorcheck;
	}
}
