/*
 * Checks the JSON classes without Android. Parsing must fail when any expected key, or the Direct
 * array, is missing or empty. A failed parse must keep the files from an earlier one, and outgoing
 * messages must carry every field.
 */
package object.p2pipcam.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JSONStructProtocalTest {
	/**
	 * The classes are inner, so every instance is made from this one outer object.
	 */
	private final JSONStructProtocal protocal = new JSONStructProtocal();

	@Test
	public void upgradeConfigNeedsAllItsKeys() throws Exception {
		JSONStructProtocal.IPCNetUpgradeCfg_st cfg = protocal.new IPCNetUpgradeCfg_st();
		// Single-quoted strings are accepted by org.json's lenient parser, which keeps the test
		// JSON readable.
		String json = "{'UpgradeUrl':'http://h/','SystemType':'s/','CustomType':'c/','VendorType':'v/','AutoUpgrade':{'AutoUpgrade':true}}";
		assertTrue(cfg.parseJSON(new JSONObject(json)));
		assertEquals("http://h/", cfg.UpgradeUrl);
		assertTrue(cfg.AutoUpgrade.AutoUpgrade);
		// Renaming one key makes getString throw, so the whole parse reports false.
		assertFalse(cfg.parseJSON(new JSONObject(json.replace("'VendorType'", "'Vendor'"))));
		// A reply holding only ret, with no config keys, is refused as well.
		assertFalse(cfg.parseJSON(new JSONObject("{'ret':0}")));
	}

	@Test
	public void msgJsonNeedsFilesWithTheirChecks() throws Exception {
		JSONStructProtocal.DeviceSystemFirmwareUpateInfo system = protocal.new DeviceSystemFirmwareUpateInfo();
		assertTrue(system.parseJSON(new JSONObject(
				"{'Direct':[{'Version':'1','UsrCheck':'u','SystemCheck':'s','WebCheck':'w'},{'Version':'2','UsrCheck':'u2','SystemCheck':'s2','WebCheck':'w2'}]}")));
		assertEquals("2", system.Direct[system.Direct.length - 1].Version);
		assertEquals("w2", system.Direct[1].WebCheck);
		// The item lacks SystemCheck and WebCheck, so the whole array is refused.
		assertFalse(system.parseJSON(new JSONObject("{'Direct':[{'Version':'3','UsrCheck':'u'}]}")));
		assertFalse(system.parseJSON(new JSONObject("{'Direct':[]}")));
		// The refused parses left Direct as the two files read first.
		assertEquals("2", system.Direct[1].Version);

		JSONStructProtocal.DeviceCustomFirmwareUpateInfo custom = protocal.new DeviceCustomFirmwareUpateInfo();
		assertTrue(custom.parseJSON(new JSONObject("{'Direct':[{'Version':'7','CustomCheck':'c'}]}")));
		// A custom file needs CustomCheck, and a VendorCheck key does not count for it.
		assertFalse(custom.parseJSON(new JSONObject("{'Direct':[{'Version':'7','VendorCheck':'v'}]}")));
		JSONStructProtocal.DeviceVendorFirmwareUpateInfo vendor = protocal.new DeviceVendorFirmwareUpateInfo();
		assertTrue(vendor.parseJSON(new JSONObject("{'Direct':[{'Version':'8','VendorCheck':'v'}]}")));
		assertFalse(vendor.parseJSON(new JSONObject("{'Files':[]}")));
	}

	@Test
	public void messagesToTheCameraCarryTheirFields() throws Exception {
		JSONStructProtocal.IPCNetAutoUpgrade_st auto = protocal.new IPCNetAutoUpgrade_st();
		auto.AutoUpgrade = true;
		assertTrue(new JSONObject(auto.toJSONString()).getBoolean("AutoUpgrade"));

		JSONStructProtocal.IPCNetUpgradeInfo_st info = protocal.new IPCNetUpgradeInfo_st();
		info.UpgradeSystemInfo.version = "30";
		info.UpgradeSystemInfo.usrcheck = "u";
		info.UpgradeSystemInfo.systemcheck = "s";
		info.UpgradeSystemInfo.webcheck = "w";
		info.UpgradeCustomInfo.version = "10";
		info.UpgradeCustomInfo.customcheck = "c";
		info.UpgradeVendorInfo.version = "20";
		info.UpgradeVendorInfo.vendorcheck = "v";
		JSONObject json = new JSONObject(info.toJSONString());
		// The exact string also requires the keys to come out in the order they were put.
		assertEquals("{\"version\":\"30\",\"usrcheck\":\"u\",\"systemcheck\":\"s\",\"webcheck\":\"w\"}",
				json.getJSONObject("UpgradeSystemInfo").toString());
		assertEquals("c", json.getJSONObject("UpgradeCustomInfo").getString("customcheck"));
		assertEquals("20", json.getJSONObject("UpgradeVendorInfo").getString("version"));
		assertEquals("v", json.getJSONObject("UpgradeVendorInfo").getString("vendorcheck"));
	}
}
