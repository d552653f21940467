/*
 * Receives the device messages that BridgeService forwards to the current screen.
 */
package object.p2pipcam.utils;

public abstract class ServiceStub {
	public abstract void onMessageRecieve(String uuid, int cmd, String json);
}
