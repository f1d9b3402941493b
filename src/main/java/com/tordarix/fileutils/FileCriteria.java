package com.tordarix.fileutils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/** Which files a search takes, and the walk through their folders */
public class FileCriteria {

	private final List<Path> listPath = new ArrayList<>();
	private final List<Path> listPathMinus = new ArrayList<>();
	private final List<Pattern> listMask = new ArrayList<>();
	private long minSize = -1;
	private long maxSize = -1;

	private static Path toPath(String path) {
		return Paths.get(path).toAbsolutePath().normalize();
	}

	public void addPath(String path) {
		listPath.add(toPath(path));
	}

	/** Folders left out of the search with all that is below them */
	public void addPathMinus(String path) {
		listPathMinus.add(toPath(path));
	}

	/** @param masks such as "*.mp3;*.ogg", case-insensitive; "*.*" is every file */
	public void addMask(String masks) {
		for (String mask : masks.split(";")) {
			mask = mask.trim();
			if (mask.equals("*.*")) {
				mask = "*";
			}
			if (!mask.isEmpty()) {
				String regex = ("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
				listMask.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
			}
		}
	}

	public void setMinSize(long minSize) {
		this.minSize = minSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/** @return true when the file name matches a mask, or when there is no mask */
	public boolean isMatchMask(String fileName) {
		for (Pattern p : listMask) {
			if (p.matcher(fileName).matches()) {
				return true;
			}
		}
		return listMask.isEmpty();
	}

	public boolean isMatch(CLFile f) {
		return isMatchMask(f.getFileName()) && (minSize < 0 || f.getSize() >= minSize) && (maxSize < 0 || f.getSize() <= maxSize);
	}

	/**
	 * Walks the folders in the calling thread and hands each file that meets the criteria to the action.
	 * It logs each folder through EventLog.OUT and ends when the thread is interrupted.
	 */
	public void walk(final IFileAction action) {
		final Set<Path> setVisited = new HashSet<>();
		for (Path path : listPath) {
			try {
				Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
						if (Thread.currentThread().isInterrupted()) {
							return FileVisitResult.TERMINATE;
						}
						for (Path minus : listPathMinus) {
							if (dir.startsWith(minus)) {
								return FileVisitResult.SKIP_SUBTREE;
							}
						}
						if (!setVisited.add(dir)) {
							return FileVisitResult.SKIP_SUBTREE;
						}
						EventLog.OUT.log("Searching... " + dir);
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
						if (Thread.currentThread().isInterrupted()) {
							return FileVisitResult.TERMINATE;
						}
						if (attrs.isRegularFile()) {
							CLFile f = new CLFile(file, attrs);
							if (isMatch(f)) {
								action.action(f);
							}
						}
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult visitFileFailed(Path file, IOException e) {
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException e) {
						return FileVisitResult.CONTINUE;
					}
				});
			} catch (IOException e) {
				EventLog.OUT.log(e.toString());
			}
		}
	}
}
