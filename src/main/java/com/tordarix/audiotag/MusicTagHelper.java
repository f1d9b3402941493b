/*
 * Opens an audio file with jaudiotagger and copies its header's track length and bit rate, plus
 * the first artist, album and title tag values, into a new MusicTag.
 */
package com.tordarix.audiotag;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class MusicTagHelper {

	/**
	 * Entries are lower-case and have no leading dot.
	 */
	public static final List<String> EXTS = Arrays.asList("ogg", "mp3", "flac", "mp4", "m4a", "m4p", "wma", "wav", "ra", "rm", "m4b", "aif");
	
	public static MusicTag read(String path) {
		try {
			AudioFile f = AudioFileIO.read(new File(path));

			AudioHeader ah = f.getAudioHeader();
			int trackLength = ah.getTrackLength();
			// getBitRateAsNumber returns a long, which is narrowed to int here.
			int bitRate = (int) ah.getBitRateAsNumber();

			Tag atag = f.getTag();
			String artist = atag.getFirst(FieldKey.ARTIST);
			String album = atag.getFirst(FieldKey.ALBUM);
			String title = atag.getFirst(FieldKey.TITLE);

			return new MusicTag(trackLength, bitRate, artist, album, title);

		} catch (Throwable e) {
			return MusicTag.NULL;
		}
	}

	public static void main(String[] args) throws Throwable {

		System.out.println(read("c:\\Music\\Дельфин\\Dolphin - Лучшие Песни (2012)\\13. Дилер.mp3"));

	}

}
