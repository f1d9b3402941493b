/*
 * Finds exact duplicates: only files whose size another file in the list shares are hashed, and
 * files are grouped by size plus MD5 digest. Digests stay in mapMD5 across passes, so each file is
 * read once, and setGroup keeps a group number once given.
 */
package com.tordarix.fileutils;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Strong duplicates: the same size, then the same MD5 */
public class DMMD5 extends ADuplicateMethod {

	private Map<CLFile, String> mapMD5 = new HashMap<>();

	@Override
	public int getSuspendTime() {
		return 5000;
	}

	@Override
	public void getFiles(List<CLFile> list) {
		Map<Long, Integer> mapSizeCount = new HashMap<>();
		for (CLFile f : list) {
			mapSizeCount.merge(f.getSize(), 1, Integer::sum);
		}
		for (CLFile f : list) {
			if (stop.get()) {
				return;
			}
			// Example: sizes 10, 10 and 20 hash only the two 10-byte files; stop ends the loop
			// between files.
			if (mapSizeCount.get(f.getSize()) > 1 && !mapMD5.containsKey(f)) {
				EventLog.OUT.log("Analizing..." + f.getPath());
				mapMD5.put(f, md5(f.getPath()));
			}
		}
	}

	@Override
	public List<CLFile> suspend(List<CLFile> list) {
		Map<String, List<CLFile>> mapGroup = new LinkedHashMap<>();
		for (CLFile f : list) {
			String md5 = mapMD5.get(f);
			if (md5 != null) {
				// Files whose read failed have a null digest and join no group; the size in the
				// key keeps equal digests of different sizes apart.
				mapGroup.computeIfAbsent(f.getSize() + " " + md5, k -> new ArrayList<>()).add(f);
			}
		}
		List<CLFile> result = new ArrayList<>();
		for (List<CLFile> group : mapGroup.values()) {
			if (group.size() > 1) {
				setGroup(group, result);
			}
		}
		return result;
	}

	private static String md5(String path) {
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[65536];
			for (int n; (n = in.read(buffer)) > 0;) {
				md.update(buffer, 0, n);
			}
			return new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			return null;
		}
	}
}
