package com.tordarix.dr.helper;

import com.tordarix.audiotag.MusicTagHelper;
import com.tordarix.fileutils.diverse.RegistryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file types of the search: index 0 is all files; the list the user saves is kept in the settings */
public class FileTypeHelper {

	public static final List<String> EXTS_IMG = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

	/** the comparisons shown: 0 all, 1 music only, 2 images only */
	public static int FILTER = 0;

	private static final String REGISTRY_NAME = "file_types";

	private static List<Pair> list;

	public static class Pair {
		/** 1 music, 2 images, 0 other */
		public int type;
		public String name;
		public String mask;

		public Pair(int type, String name, String mask) {
			this.type = type;
			this.name = name;
			this.mask = mask;
		}
	}

	public static List<Pair> getList() {
		if (list == null) {
			list = new ArrayList<>();
			for (String line : RegistryUtils.getString(REGISTRY_NAME).split("\n")) {
				String[] s = line.split("\t");
				if (s.length == 3) {
					list.add(new Pair(Integer.parseInt(s[0]), s[1], s[2]));
				}
			}
			if (list.isEmpty()) {
				list.add(new Pair(0, "All files", "*.*"));
				list.add(new Pair(1, "Music", toMask(MusicTagHelper.EXTS)));
				list.add(new Pair(2, "Images", toMask(EXTS_IMG)));
			}
		}
		return list;
	}

	/** Keeps the list, also for the next start */
	public static void setList(List<Pair> newList) {
		list = newList;
		StringBuilder sb = new StringBuilder();
		for (Pair p : newList) {
			sb.append(p.type).append('\t').append(p.name).append('\t').append(p.mask).append('\n');
		}
		RegistryUtils.setString(REGISTRY_NAME, sb.toString());
	}

	private static String toMask(List<String> exts) {
		return "*." + String.join(";*.", exts);
	}
}
