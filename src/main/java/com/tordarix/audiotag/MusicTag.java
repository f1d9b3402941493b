/*
 * Immutable holder for one audio file's metadata: track length, bit rate, artist, album and title.
 * The public constructor marks an instance as read. The shared NULL instance, built by the private
 * constructor, keeps zero numbers and null strings and returns false from isReaded, so callers can
 * detect a failed read without null checks.
 */
package com.tordarix.audiotag;

public class MusicTag {

	public static final MusicTag NULL = new MusicTag();
	
	private int trackLength;
	private int bitRate;
	private String artist;
	private String album;
	private String title;
	private boolean readed;
	
	private MusicTag() {
		readed = false;
	}

	public MusicTag(int trackLength, int bitRate, String artist, String album, String title) {
		this.trackLength = trackLength;
		this.bitRate = bitRate;
		this.artist = artist;
		this.album = album;
		this.title = title;
		readed = true;
	}

	public int getTrackLength() {
		return trackLength;
	}

	public int getBitRate() {
		return bitRate;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(150);
		sb.append("trackLength = " + trackLength);
		sb.append("; bitRate = " + bitRate);
		sb.append("; artist = " + artist);
		sb.append("; album = " + album);
		sb.append("; title = " + title);
		return sb.toString();
	}

	public boolean isReaded() {
		return readed;
	}
}
