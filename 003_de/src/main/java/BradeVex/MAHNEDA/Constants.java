/*
 * Holds system property keys for the working directory and the file separator, an images folder
 * name, and two sum codes.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.javaPrint.B2Constants;

public interface Constants extends B2Constants {
	public static final String KEY_USER_DIR	= "user.dir";
	public static final String KEY_FILE_SEP = "file.separator";
	public static final String KEY_IMAGE_DIR = "images";
	
	public static final int ÜBERTRAG = 0;
	public static final int GESAMTSUMME = 1;
}
