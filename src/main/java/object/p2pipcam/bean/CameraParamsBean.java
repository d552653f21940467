/*
 * Holds one camera's did and name, fixed at construction, plus fields that the service and the
 * screens fill in.
 */
package object.p2pipcam.bean;

public class CameraParamsBean {
	private String did;
	private String name;
	public String mDevModel;
	public String mDevVer;
	// 状态2表示设备已连接
	public int status;
	public boolean isUpdateing;

	public CameraParamsBean(String did, String name) {
		this.did = did;
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public String getName() {
		return name;
	}
}
