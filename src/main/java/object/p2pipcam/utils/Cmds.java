/*
 * Sends the upgrade commands to a camera by did through CameraLink. The JSON payload goes as
 * given, and for the config request it is the empty object.
 */
package object.p2pipcam.utils;

import camlink.CameraLink;

// 通过 P2P 连接向设备下发命令，设备的应答经 BridgeService 交给当前的 ServiceStub
public class Cmds {
	public static final int CMD_GET_UPGRADE_CFG = 1098;
	public static final int CMD_SET_AUTO_UPGRADE = 1100;
	public static final int CMD_START_UPGRADE = 1080;

	public static void getGetUpgradeCfg(ServiceStub stub, String did) {
		CameraLink.send(did, CMD_GET_UPGRADE_CFG, "{}");
	}

	public static void setDevAutoUpdate(ServiceStub stub, String did, String json) {
		CameraLink.send(did, CMD_SET_AUTO_UPGRADE, json);
	}

	public static void startUpdate(ServiceStub stub, String did, String json) {
		CameraLink.send(did, CMD_START_UPGRADE, json);
	}
}
