/*
 * Reads a music tag for each file and groups files whose chosen tag fields (artist, album, title,
 * in any mix) match. getFiles fills a per-file tag cache, and suspend later reads only that cache.
 * suspend keeps files whose tag was read and has every enabled field non-empty, then sorts them by
 * a case-insensitive key built from those fields. It gives each run of two or more equal
 * neighbours one group number, reusing a positive group already on any member, and returns only
 * those members.
 */
package com.tordarix.audiotag;

import com.tordarix.fileutils.ADuplicateMethod;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.diverse.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMMusicTag extends ADuplicateMethod {

	private Map<CLFile, MusicTag> map = new HashMap<CLFile, MusicTag>();

	private boolean artist = false;
	private boolean album = false;
	private boolean title = false;

	public DMMusicTag(boolean artist, boolean album, boolean title) {
		this.artist = artist;
		this.album = album;
		this.title = title;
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
			// Files already cached are skipped, so a repeated call reads only new files; the stop
			// flag ends the loop early and leaves later files without a tag.
			if (getTag(f) != null) {
				continue;
			}

			EventLog.OUT.log("Analizing..." + f.getPath());
			setTag(f, MusicTagHelper.read(f.getPath()));
		}
	}

	/**
	 * The key is each enabled field prefixed by a space, e.g. " Queen Jazz" for artist and album;
	 * both tags must be non-null, which suspend ensures by filtering before it sorts.
	 */
	private Comparator<CLFile> comparator = new Comparator<CLFile>() {
		@Override
		public int compare(CLFile o1, CLFile o2) {
			MusicTag tag1 = getTag(o1);
			MusicTag tag2 = getTag(o2);
			String s1 = "";
			String s2 = "";
			if (artist) {
				s1 += " " + tag1.getArtist();
				s2 += " " + tag2.getArtist();
			}
			if (album) {
				s1 += " " + tag1.getAlbum();
				s2 += " " + tag2.getAlbum();
			}
			if (title) {
				s1 += " " + tag1.getTitle();
				s2 += " " + tag2.getTitle();
			}

			return s1.compareToIgnoreCase(s2);
		}
	};

	@Override
	public List<CLFile> suspend(List<CLFile> listAll) {

		List<CLFile> list = new ArrayList<CLFile>(listAll.size());
		for (CLFile f : listAll) {
			MusicTag tag = getTag(f);
			if ((tag != null) && tag.isReaded()) {
				if (artist && StringUtils.isEmpty(tag.getArtist())) {
					continue;
				}
				if (album && StringUtils.isEmpty(tag.getAlbum())) {
					continue;
				}
				if (title && StringUtils.isEmpty(tag.getTitle())) {
					continue;
				}
				list.add(f);
			}
		}

		Collections.sort(list, comparator);

		// collect ranges
		int i1 = -1;
		int i2 = -1;

		Map<Integer, Integer> mapBound = new HashMap<Integer, Integer>();
		// Equal keys sit next to each other after sorting, so a run is tracked by its start i1 and
		// its end i2. For keys A A A B, the map gets 0→1 and then 0→2; a file with a unique key
		// never enters the map.
		for (int i = 0; i < (list.size() - 1); i++) {
			if (comparator.compare(list.get(i), list.get(i + 1)) == 0) {
				if (i1 < 0) {
					i1 = i;
				}
				i2 = i + 1;
				mapBound.put(i1, i2);
			} else {
				i1 = -1;
				i2 = -1;
			}
		}

		// set group
		List<CLFile> result = new ArrayList<CLFile>();
		// Runs are visited in HashMap iteration order, so the result lists each run's members
		// together but need not follow the sorted order.
		for (Map.Entry<Integer, Integer> entry : mapBound.entrySet()) {
			int group = -1;
			// The first member with a positive group lends that group to the whole run; otherwise
			// a new number comes from the shared groupIndex counter.
			for (int i = entry.getKey(); i <= entry.getValue(); i++) {
				if (list.get(i).getGroup() > 0) {
					group = list.get(i).getGroup();
					break;
				}
			}
			if (group < 0) {
				group = ++groupIndex;
			}

			for (int i = entry.getKey(); i <= entry.getValue(); i++) {
				list.get(i).setGroup(group);
				result.add(list.get(i));
			}
		}

		return result;
	}

	private MusicTag getTag(CLFile f) {
		return map.get(f);
	}

	private void setTag(CLFile f, MusicTag tag) {
		map.put(f, tag);
	}
}
