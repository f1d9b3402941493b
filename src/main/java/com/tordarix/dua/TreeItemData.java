package com.tordarix.dua;

import com.tordarix.fileutils.CLFile;

import java.util.ArrayList;
import java.util.List;

/** The data of one row of the folder tree */
public class TreeItemData {

	private final List<CLFile> list = new ArrayList<>();

	/** @return the files directly in the folder */
	public List<CLFile> getList() {
		return list;
	}
}
