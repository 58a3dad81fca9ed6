/*
 * Encodes an image to JPEG in memory at a chosen quality.
 */
package com.pt.client.ie;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtil {

	/**
	 * The image as JPEG bytes. quality runs from 0 (smallest) to 100 (best).
	 */
	public static byte[] compressImage(BufferedImage img, int quality) throws IOException {
		// next() throws when no JPEG writer is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Explicit mode is needed for the quality to take effect. The 0..100 scale maps to
		// ImageIO's 0.0..1.0, so 75 becomes 0.75.
		param.setCompressionQuality(quality / 100f);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bout);
		try {
			writer.setOutput(out);
			writer.write(null, new IIOImage(img, null, null), param);
		} finally {
			// Closing the stream flushes it into bout, so toByteArray has to come after this
			// finally block.
			writer.dispose();
			out.close();
		}
		return bout.toByteArray();
	}
}
