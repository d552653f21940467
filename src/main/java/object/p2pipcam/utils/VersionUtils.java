/*
 * Orders dotted version strings without parsing them as numbers.
 */
package object.p2pipcam.utils;

public class VersionUtils {
	// 按点分的各段比较版本号，段内位数多者为大，缺的段当作 0
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			// For example, 0.10.0 against 1.0.1 stops at the first segments, 0 and 1. They have
			// the same length, so compareTo gives a negative result.
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
