package org.dw.externalcompare;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Static helpers for the temporary files handed to the external compare tool.
 */
public class FileUtils {

	/**
	 * 
	 * @return OS dependend temporary path.
	 */
	public static String getTempPath() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Writes a string in to a new file.
	 * 
	 * @param path
	 *            The target path.
	 * @param content
	 *            The string to be written in to the file.
	 * @throws IOException
	 *             An IO error has occured.
	 */
	public static void writeFile(final String path, final String content) throws IOException {
		writeFile(new File(path), content);
	}

	/**
	 * Overwrites any existing file and encodes the content with FileWriter's platform default
	 * charset.
	 */
	public static void writeFile(final File file, final String content) throws IOException {
		FileWriter fw = new FileWriter(file);
		fw.write(content);
		fw.close();
	}

	/**
	 * Appends a string to a file.
	 * 
	 * @param file
	 *            The target file.
	 * @param content
	 *            The string to be written in to the file.
	 * @throws IOException
	 *             An IO error has occured.
	 */
	public static void appendFile(final File file, final String content) throws IOException {
		// The true flag opens the file in append mode and creates it if it is missing.
		FileWriter fw = new FileWriter(file, true);
		fw.append(content);
		fw.close();
	}
}
