/*
 * Reports a version string taken from the first line of the versionNumber.txt resource in this
 * class's package, and keeps the built-in default until an instance is constructed.
 */
package brateVia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class brateViaVersion {
	private static String versionNumber = "0.0.0.2";

	/**
	 * Each construction rereads the resource into the shared static field. On an IOException, the
	 * exception message is stored in place of the version.
	 */
	public brateViaVersion() {
		try {
			versionNumber = readVersion();
		} catch (IOException e) {
			versionNumber = e.getMessage();
		}
	}

	private String readVersion() throws IOException {
		InputStream is = getClass().getResourceAsStream("versionNumber.txt");
		BufferedReader fstream = new BufferedReader(new InputStreamReader(is));
		try {
			return fstream.readLine();
		} finally {
			fstream.close();
		}
	}

	public String getVersion() {
		return versionNumber;
	}
}
