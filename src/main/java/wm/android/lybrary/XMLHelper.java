/*
 * Builds a fresh Persister for each file. Passing false turns off strict mode, so elements and
 * attributes the model does not declare are skipped rather than failing the read.
 */
package wm.android.lybrary;

import java.io.File;

import org.simpleframework.xml.core.Persister;

/**
 * Reads a downloaded XML file into its SimpleXML-annotated model.
 */
public class XMLHelper {

	/**
	 * Returns null when the file is missing or does not match the model.
	 */
	public static <T> T read(Class<T> type, String path) {
		try {
			return new Persister().read(type, new File(path), false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
