package lotusroots.algorithms.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.codec.digest.DigestUtils;

public class FileSystemUtil {

	/**
	 * Deletes everything inside dir and keeps dir itself. A missing dir is left as it is.
	 */
	public static void deleteChildren(String dir) throws IOException {
		File[] children = new File(dir).listFiles();
		if (children == null)
			return;
		for (File c : children) {
			delete(c);
		}
	}

	private static void delete(File f) throws IOException {
		// Links are deleted themselves, never followed.
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					delete(c);
				}
			}
		}
		Files.delete(f.toPath());
	}

	/**
	 * The MD5 of a file's content in lower-case hex.
	 */
	public static String getMd5(String file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return DigestUtils.md5Hex(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A file is copied to dst, overwriting it. For a directory the contents of src are copied
	 * into dst recursively, so copy("lib", "tmp") puts lib's jars directly in tmp. Missing
	 * directories of dst are created. A missing src throws.
	 */
	public static void copy(String src, String dst) throws IOException {
		copy(new File(src), new File(dst));
	}

	private static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			File[] children = src.listFiles();
			if (children == null)
				throw new IOException("cannot list " + src);
			for (File c : children) {
				copy(c, new File(dst, c.getName()));
			}
			return;
		}
		// A missing src is left to Files.copy to report, without creating anything first.
		File parent = dst.getAbsoluteFile().getParentFile();
		if (parent != null && src.isFile())
			parent.mkdirs();
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
