/*
 * STAND-IN for the ksoap2 library, which no registry here serves: only the members that
 * OthersSettingActivity calls. A SOAP 1.1 envelope: its body out and the body read back.
 */
package org.ksoap2;

/**
 * The constructor ignores the version, unlike ksoap2, which stores it.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;

	// only SOAP 1.1 (VER11) is written
	public SoapEnvelope(int version) {
	}
}
