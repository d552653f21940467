package object.p2pipcam.bean;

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

		public boolean parseJSON(JSONObject json) {
			try {
				UpgradeUrl = json.getString("UpgradeUrl");
				SystemType = json.getString("SystemType");
				CustomType = json.getString("CustomType");
				VendorType = json.getString("VendorType");
				AutoUpgrade.AutoUpgrade = json.getJSONObject("AutoUpgrade").getBoolean("AutoUpgrade");
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	// 服务器 msg.json 中的一个升级文件
	public class ServerSystemUpgradeFileMsg_st {
		public String Version;
		public String UsrCheck;
		public String SystemCheck;
		public String WebCheck;
	}

	public class ServerCustomUpgradeFileMsg_st {
		public String Version;
		public String CustomCheck;
	}

	public class ServerVendorUpgradeFileMsg_st {
		public String Version;
		public String VendorCheck;
	}

	// msg.json 的 Direct 数组，至少一项
	private JSONObject[] direct(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("Direct");
		if (array.length() == 0) {
			throw new JSONException("Direct is empty");
		}
		JSONObject[] items = new JSONObject[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getJSONObject(i);
		}
		return items;
	}

	public class DeviceSystemFirmwareUpateInfo {
		public ServerSystemUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			try {
				JSONObject[] items = direct(json);
				ServerSystemUpgradeFileMsg_st[] files = new ServerSystemUpgradeFileMsg_st[items.length];
				for (int i = 0; i < items.length; i++) {
					files[i] = new ServerSystemUpgradeFileMsg_st();
					files[i].Version = items[i].getString("Version");
					files[i].UsrCheck = items[i].getString("UsrCheck");
					files[i].SystemCheck = items[i].getString("SystemCheck");
					files[i].WebCheck = items[i].getString("WebCheck");
				}
				Direct = files;
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	public class DeviceCustomFirmwareUpateInfo {
		public ServerCustomUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			try {
				JSONObject[] items = direct(json);
				ServerCustomUpgradeFileMsg_st[] files = new ServerCustomUpgradeFileMsg_st[items.length];
				for (int i = 0; i < items.length; i++) {
					files[i] = new ServerCustomUpgradeFileMsg_st();
					files[i].Version = items[i].getString("Version");
					files[i].CustomCheck = items[i].getString("CustomCheck");
				}
				Direct = files;
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	public class DeviceVendorFirmwareUpateInfo {
		public ServerVendorUpgradeFileMsg_st[] Direct;

		public boolean parseJSON(JSONObject json) {
			try {
				JSONObject[] items = direct(json);
				ServerVendorUpgradeFileMsg_st[] files = new ServerVendorUpgradeFileMsg_st[items.length];
				for (int i = 0; i < items.length; i++) {
					files[i] = new ServerVendorUpgradeFileMsg_st();
					files[i].Version = items[i].getString("Version");
					files[i].VendorCheck = items[i].getString("VendorCheck");
				}
				Direct = files;
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}

	// 下发给设备的升级信息
	public class IPCNetUpgradeInfo_st {
		public UpgradeSystemInfo_st UpgradeSystemInfo = new UpgradeSystemInfo_st();
		public UpgradeCustomInfo_st UpgradeCustomInfo = new UpgradeCustomInfo_st();
		public UpgradeVendorInfo_st UpgradeVendorInfo = new UpgradeVendorInfo_st();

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
