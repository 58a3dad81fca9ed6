package lotusroots.algorithms.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	/**
	 * Reads a whole text file in the platform's default charset.
	 */
	public static String readString(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)));
	}
}
