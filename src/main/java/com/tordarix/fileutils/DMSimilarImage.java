/*
 * Groups images whose 16 by 16 grey thumbnails are close enough: getFiles builds a thumbnail once
 * per image file, and suspend compares each image not yet grouped with the later ones. An image
 * joins the group of the first image it resembles, so members are each similar to that first
 * image, not necessarily to one another.
 */
package com.tordarix.fileutils;

import com.tordarix.dr.helper.FileTypeHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Similar images: their small grey thumbnails agree to at least the percent, also when turned if rotate insensitive */
public class DMSimilarImage extends ADuplicateMethod {

	private static final int SIZE = 16;

	private final double percent;
	private final boolean rotateInsensitive;
	private Map<CLFile, int[]> mapThumb = new HashMap<>();

	public DMSimilarImage(double percent, boolean rotateInsensitive) {
		this.percent = percent;
		this.rotateInsensitive = rotateInsensitive;
	}

	@Override
	public int getSuspendTime() {
		return 7000;
	}

	@Override
	public void getFiles(List<CLFile> list) {
		for (CLFile f : list) {
			if (stop.get()) {
				return;
			}
			// Only extensions in FileTypeHelper.EXTS_IMG are read; an unreadable image stores
			// null, so it is not tried again and suspend leaves it out.
			if (!mapThumb.containsKey(f) && FileTypeHelper.EXTS_IMG.contains(f.getExt().toLowerCase())) {
				EventLog.OUT.log("Analizing..." + f.getPath());
				mapThumb.put(f, thumb(f.getPath()));
			}
		}
	}

	@Override
	public List<CLFile> suspend(List<CLFile> listAll) {
		List<CLFile> list = new ArrayList<>();
		for (CLFile f : listAll) {
			if (mapThumb.get(f) != null) {
				list.add(f);
			}
		}
		List<CLFile> result = new ArrayList<>();
		boolean[] inGroup = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			if (inGroup[i]) {
				continue;
			}
			List<CLFile> group = new ArrayList<>();
			group.add(list.get(i));
			for (int j = i + 1; j < list.size(); j++) {
				if (!inGroup[j] && isSimilar(mapThumb.get(list.get(i)), mapThumb.get(list.get(j)))) {
					inGroup[j] = true;
					group.add(list.get(j));
				}
			}
			if (group.size() > 1) {
				setGroup(group, result);
			}
		}
		return result;
	}

	private boolean isSimilar(int[] thumb1, int[] thumb2) {
		for (int turn = 0; turn < (rotateInsensitive ? 4 : 1); turn++) {
			long diff = 0;
			for (int i = 0; i < thumb1.length; i++) {
				diff += Math.abs(thumb1[i] - thumb2[i]);
			}
			// Similarity is 100 minus the mean absolute grey difference as a percent of 255;
			// example: 256 cells differing by 6528 in total give 100 - 10 = 90.
			if (100.0 - 100.0 * diff / (255.0 * thumb1.length) >= percent) {
				return true;
			}
			// When rotate insensitive, the second thumbnail is also tried turned once, twice and
			// three times.
			thumb2 = rotate(thumb2);
		}
		return false;
	}

	/** @return the thumbnail turned by 90 degrees */
	private static int[] rotate(int[] thumb) {
		int[] result = new int[thumb.length];
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// The cell at row y, column x goes to row x, column SIZE-1-y, a clockwise turn:
				// the top-left cell ends at the top-right.
				result[x * SIZE + SIZE - 1 - y] = thumb[y * SIZE + x];
			}
		}
		return result;
	}

	private static int[] thumb(String path) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null) {
				return null;
			}
			// the grey average of each cell
			int width = image.getWidth();
			int height = image.getHeight();
			int[] thumb = new int[SIZE * SIZE];
			int[] count = new int[SIZE * SIZE];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int rgb = image.getRGB(x, y);
					// Example: in a 100 by 50 image the pixel at x 99, y 49 falls in cell row
					// 49*16/50 = 15, column 99*16/100 = 15.
					int cell = y * SIZE / height * SIZE + x * SIZE / width;
					// The weights add up to 1000, so each grey value stays within 0 to 255.
					thumb[cell] += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
					count[cell]++;
				}
			}
			for (int i = 0; i < thumb.length; i++) {
				// Images under 16 pixels wide or high leave cells with no pixels; max keeps those
				// at 0 instead of dividing by zero.
				thumb[i] /= Math.max(1, count[i]);
			}
			return thumb;
		} catch (Exception e) {
			return null;
		}
	}
}
