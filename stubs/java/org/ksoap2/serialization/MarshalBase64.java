/*
 * STAND-IN for ksoap2's MarshalBase64: once registered, byte[] properties go out as base64.
 */
package org.ksoap2.serialization;

/**
 * Sets a flag only, unlike ksoap2's type mappings.
 */
public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
