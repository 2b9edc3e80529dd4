/*
 * Adds the platform separator to a path's end unless already there.
 */
package zenratra.com.gisettemezzoplus.util;

import java.io.File;

public class FileSystemHelper {
	public static String addDirSep(String path)
	{
		if(path.endsWith(File.separator))
		{
			return path;
		}
		return path+File.separator;
	}
}
