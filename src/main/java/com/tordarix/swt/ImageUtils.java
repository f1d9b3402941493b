/*
 * Loads an image file and scales it down to fit a preview box, keeping its aspect ratio and
 * recording both the original and the scaled sizes.
 */
package com.tordarix.swt;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class ImageUtils {

	public static class PreparedImageData {
		/** the image scaled to fit */
		public Image image;
		/** the size of the original */
		public int width;
		public int height;
		public int newWidth;
		public int newHeight;
	}

	public static PreparedImageData prepareImageForPreview(Display display, String path, int maxWidth, int maxHeight) {
		ImageData data = new ImageData(path);
		PreparedImageData pid = new PreparedImageData();
		pid.width = data.width;
		pid.height = data.height;
		// The scale is capped at 1, so small images are never enlarged: 800x600 in a 400x400 box
		// gives 0.5 and a 400x300 result.
		double scale = Math.min(1.0, Math.min((double) maxWidth / data.width, (double) maxHeight / data.height));
		// Each side is kept to at least one pixel, even for very thin images.
		pid.newWidth = Math.max(1, (int) (data.width * scale));
		pid.newHeight = Math.max(1, (int) (data.height * scale));
		// The caller owns this new Image and must dispose it.
		pid.image = new Image(display, data.scaledTo(pid.newWidth, pid.newHeight));
		return pid;
	}
}
