/*
 * File helpers for attachment temp files; mkdir and delete drop the File methods' boolean results,
 * so a failure goes unnoticed.
 */
package com.hongganju.s.mail.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.codec.binary.Base64;

/**
 * 邮件附件的临时文件
 */
public class HGJEmailFileUtil {

	public static void mkdir(String dir) {
		new File(dir).mkdirs();
	}
	
	/**
	 * 把base64内容解码后写入文件
	 */
	public static void write(String file, String base64) throws IOException {
		// Decodes the whole text in memory and replaces any existing file of that name.
		Files.write(new File(file).toPath(), Base64.decodeBase64(base64));
	}
	
	public static void delete(String file) {
		new File(file).delete();
	}
}
