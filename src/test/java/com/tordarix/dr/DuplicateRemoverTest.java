/*
 * Tests the Duplicate Remover search and result tabs with real files: exact duplicates, music tags
 * in WAVE files written with Java Sound and tagged with jaudiotagger, similar images drawn and
 * turned in memory, the file type dialog and its saved list, the mask and size criteria, and group
 * numbers kept across passes of DMMD5. The widgets are static fields of SearcheCreater and
 * ResultCreater, so checked buttons and table rows carry over between tests, and each test sets
 * what it needs. A search sets the comparison and folder, clicks Start and waits until the status
 * bar hides.
 */
package com.tordarix.dr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.SwtTestBase;
import com.tordarix.base.DuplicateRemover;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.DMMD5;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.diverse.RegistryUtils;
import com.tordarix.prog.ProgressLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DuplicateRemoverTest extends SwtTestBase {

	/**
	 * Runs once, so the shell and both tabs stay for every test of the class.
	 */
	@BeforeAll
	static void createTabs() {
		TabItem tabSearch = new TabItem(createMainWindow(), SWT.NONE);
		tabSearch.setControl(SearcheCreater.create(tabSearch.getParent()));
		TabItem tabResult = new TabItem(tabSearch.getParent(), SWT.NONE);
		tabResult.setControl(ResultCreater.create(tabSearch.getParent()));
		DuplicateRemover.shell.open();
	}

	/**
	 * Makes the given comparison the only selected radio button and sends its Selection event; for
	 * the exact comparison it also checks the first file type, index 0, which is all files.
	 */
	private void search(Button comparison) {
		for (Button b : new Button[] { SearcheCreater.buttonStrong, SearcheCreater.buttonMusicTag, SearcheCreater.buttonSimilarImage }) {
			b.setSelection(b == comparison);
		}
		click(comparison);
		if (comparison == SearcheCreater.buttonStrong) {
			SearcheCreater.listMaskButton.get(0).setSelection(true);
			click(SearcheCreater.listMaskButton.get(0));
		}
		// Only the test's temporary folder is searched.
		SearcheCreater.tableFolderInclude.removeAll();
		new TableItem(SearcheCreater.tableFolderInclude, SWT.NONE).setText(dir.toString());
		runAction(SearcheCreater.startButton);
	}

	/**
	 * Each row gives column 1, the file name, and column 4, the group number, as in "a.txt 1".
	 */
	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (TableItem ti : ResultCreater.tableResult.getItems()) {
			rows.add(ti.getText(1) + " " + ti.getText(4));
		}
		return rows;
	}

	/** Selects the first row and returns the texts of its group's preview */
	private static List<String> preview() {
		// setSelection fires no event, so Selection is sent to make the preview follow the first
		// row.
		ResultCreater.tableResult.setSelection(0);
		ResultCreater.tableResult.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		List<String> texts = new ArrayList<>();
		for (Group group : ResultCreater.listPreviewItemGroup) {
			for (Control c : group.getChildren()) {
				if (c instanceof Label label) {
					texts.add(label.getText());
				}
			}
		}
		return texts;
	}

	/**
	 * The first item of the action menu removes the checked files; the wait ends once the given
	 * number of boxes are answered and the action has ended.
	 */
	private void removeChecked(int answers) {
		int[] answered = answerMessageBoxes(answers);
		click(ResultCreater.menuAction.getItem(0));
		runUntil(() -> answered[0] == answers && !ProgressLog.statusBar.isVisible());
	}

	@Test
	void strongDuplicatesAreGroupedAndRemoved() {
		// a, b and d have the same content, but d lies in an excluded folder, so only a and b form
		// group 1; c differs from all.
		write("a.txt", "same");
		write("sub/b.txt", "same");
		write("c.txt", "diff");
		write("ex/d.txt", "same");
		new TableItem(SearcheCreater.tableFolderExclude, SWT.NONE).setText(dir.resolve("ex").toString());
		search(SearcheCreater.buttonStrong);
		// The exclusion is cleared so it does not reach later tests.
		SearcheCreater.tableFolderExclude.removeAll();

		assertEquals(List.of("a.txt 1", "b.txt 1"), rows().stream().sorted().toList());
		// One duplicate is the 2 files less the 1 group.
		assertEquals("1 duplicates, 1 groups, 2 files, 0 selected (0 B)", ResultCreater.labelTotal.getText());

		// The second row is checked and removed after one confirmation.
		ResultCreater.tableResult.getItem(1).setChecked(true);
		String removed = ResultCreater.tableResult.getItem(1).getText(1);
		removeChecked(1);
		assertEquals(1, ResultCreater.tableResult.getItemCount());
		assertFalse(rows().get(0).startsWith(removed));
		// Exactly one of the two files is left on disk.
		assertTrue(Files.exists(dir.resolve("a.txt")) != Files.exists(dir.resolve("sub/b.txt")));

		// a file removed does not come back with the next pass
		List<CLFile> list = new ArrayList<>();
		// The last row's file is taken off the table and handed straight back to addResult; the
		// table must stay empty.
		list.add((CLFile) ResultCreater.tableResult.getItem(0).getData());
		ResultCreater.removeFromResult(list);
		ResultCreater.addResult(list);
		assertEquals(0, ResultCreater.tableResult.getItemCount());
	}

	@Test
	void moreThan20FilesAreNotRemovedWhileUnregistered() {
		// 21 identical files make one group of 21; with all checked, two boxes come, no row leaves
		// the table and the files stay.
		for (int i = 0; i < 21; i++) {
			write(i + ".txt", "same");
		}
		search(SearcheCreater.buttonStrong);
		for (TableItem ti : ResultCreater.tableResult.getItems()) {
			ti.setChecked(true);
		}
		removeChecked(2);
		assertEquals(21, ResultCreater.tableResult.getItemCount());
		assertTrue(Files.exists(dir.resolve("20.txt")));
	}

	@Test
	void noFolderSaysSo() {
		// With no folder to search, Start must show one message box and start no action.
		SearcheCreater.tableFolderInclude.removeAll();
		int[] answered = answerMessageBoxes(1);
		click(SearcheCreater.startButton);
		assertEquals(1, answered[0]);
		assertFalse(ProgressLog.statusBar.isVisible());
	}

	@Test
	void unreadableMusicFilesShowAPreviewWithoutTags() {
		// Equal 9-byte contents make the exact comparison group them, and each file's preview
		// shows only "9 B".
		write("a.mp3", "not music");
		write("b.mp3", "not music");
		search(SearcheCreater.buttonStrong);
		assertEquals(List.of("9 B", "9 B"), preview());
	}

	/**
	 * Writes frames zero samples as 8 kHz 8-bit mono WAVE, so 8000 frames last one second, then
	 * sets the artist and title tags.
	 */
	private void writeSong(String name, String title, int frames) throws Exception {
		File file = dir.resolve(name).toFile();
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames), AudioFileFormat.Type.WAVE, file);
		AudioFile audioFile = AudioFileIO.read(file);
		Tag tag = audioFile.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.ARTIST, "Band");
		tag.setField(FieldKey.TITLE, title);
		audioFile.commit();
	}

	@Test
	void musicTagGroupsSongsWithTheSameArtistAndTitle() throws Exception {
		// a and b share artist and title but last one and two seconds; c has another title.
		writeSong("a.wav", "Song", 8000);
		writeSong("b.wav", "Song", 16000);
		writeSong("c.wav", "Other", 8000);
		SearcheCreater.buttonAlbum.setSelection(false);
		search(SearcheCreater.buttonMusicTag);

		// Choosing the music comparison must leave only the Music file type checked.
		List<String> checkedTypes = new ArrayList<>();
		for (Button b : SearcheCreater.listMaskButton) {
			if (b.getSelection()) {
				checkedTypes.add(b.getText());
			}
		}
		assertEquals(List.of("Music"), checkedTypes);
		assertEquals(List.of("a.wav 1", "b.wav 1"), rows().stream().sorted().toList());
		// The preview shows the tags read from the files.
		assertTrue(preview().containsAll(List.of("Band", "Song")));
	}

	/**
	 * Draws a 32x32 grey picture: white over the left quarter of the top half, elsewhere a ramp of
	 * x * 4 from 0 to 124; turns rotates it in quarter steps and inverted swaps light and dark.
	 */
	private void writeImage(String name, int turns, boolean inverted) throws Exception {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				int grey = x < 8 && y < 16 ? 255 : x * 4;
				int[] p = { x, y };
				for (int i = 0; i < turns; i++) {
					// Each step maps (x, y) to (31 - y, x), a quarter turn clockwise in image
					// coordinates: (0, 0) goes to (31, 0).
					p = new int[] { 31 - p[1], p[0] };
				}
				// Multiplying by 0x010101 puts the grey value into red, green and blue alike.
				image.setRGB(p[0], p[1], (inverted ? 255 - grey : grey) * 0x010101);
			}
		}
		ImageIO.write(image, "png", dir.resolve(name).toFile());
	}

	@Test
	void similarImagesFindsATurnedCopyWhenRotateInsensitive() throws Exception {
		// a and b are one picture, b turned once; c and d are its inverse, d turned three times;
		// with rotation insensitivity a and b form group 1 and c and d group 2.
		writeImage("a.png", 0, false);
		writeImage("b.png", 1, false);
		writeImage("c.png", 0, true);
		writeImage("d.png", 3, true);
		search(SearcheCreater.buttonSimilarImage);
		assertEquals(List.of("a.png 1", "b.png 1", "c.png 2", "d.png 2"), rows().stream().sorted().toList());
		// The preview shows the image size.
		assertTrue(preview().contains("32x32"));

		// Without rotation insensitivity no pair matches, since each pair differs by a turn; the
		// button is set back at once for later tests.
		SearcheCreater.buttonRotateInsensitive.setSelection(false);
		search(SearcheCreater.buttonSimilarImage);
		SearcheCreater.buttonRotateInsensitive.setSelection(true);
		assertEquals(0, ResultCreater.tableResult.getItemCount());
	}

	@Test
	void fileTypesDialogAddsATypeThatIsKept() {
		try {
			// The last type button opens the file type dialog.
			click(SearcheCreater.listMaskButton.get(SearcheCreater.listMaskButton.size() - 1));
			// Adds Documents and Text with masks *.Documents and *.Text; after the three types
			// before them, Documents lands at index 3 and Text at 4.
			for (String type : new String[] { "Documents", "Text" }) {
				FileTypeCreater.textName.setText(type);
				FileTypeCreater.textMask.setText("*." + type);
				click(FileTypeCreater.buttonAdd);
			}
			click(FileTypeCreater.buttonOk);

			assertTrue(FileTypeCreater.dialog.isDisposed());
			assertEquals("Documents", SearcheCreater.listMaskButton.get(3).getText());
			// OK stores the list under file_types as tab-separated lines, the form
			// FileTypeHelper.setList writes.
			assertTrue(RegistryUtils.getString("file_types").contains("Documents\t*.Documents"));

			// removing a type before the checked one keeps the check on its type
			SearcheCreater.listMaskButton.get(4).setSelection(true);
			// Text at index 4 is checked, the dialog is reopened and row 3, Documents, is removed;
			// Text then sits at index 3 and must still be checked.
			click(SearcheCreater.listMaskButton.get(4));
			click(SearcheCreater.listMaskButton.get(SearcheCreater.listMaskButton.size() - 1));
			FileTypeCreater.table.setSelection(3);
			click(FileTypeCreater.buttonRemove);
			click(FileTypeCreater.buttonOk);
			assertEquals("Text", SearcheCreater.listMaskButton.get(3).getText());
			assertTrue(SearcheCreater.listMaskButton.get(3).getSelection());
		} finally {
			// The saved list is removed so it does not outlive the test.
			RegistryUtils.PREFS.remove("file_types");
		}
	}

	@Test
	void criteriaTakeMasksAndSizes() {
		// The mask *.mp3 matches case-insensitively, so a.MP3 counts; ~* takes ~c; d.txt matches
		// neither mask.
		write("a.MP3", "x".repeat(10));
		write("b.mp3", "x".repeat(100));
		write("~c", "x".repeat(50));
		write("d.txt", "x".repeat(50));
		FileCriteria criteria = new FileCriteria();
		criteria.addPath(dir.toString());
		criteria.addMask("*.mp3;~*");
		List<String> names = new ArrayList<>();
		criteria.walk(f -> names.add(f.getFileName()));
		assertEquals(List.of("a.MP3", "b.mp3", "~c"), names.stream().sorted().toList());

		// Of the sizes 10, 100 and 50 that passed the masks, only ~c at 50 lies within 20 to 60;
		// d.txt is 50 bytes too but fails the mask.
		criteria.setMinSize(20);
		criteria.setMaxSize(60);
		names.clear();
		criteria.walk(f -> names.add(f.getFileName()));
		assertEquals(List.of("~c"), names);
	}

	/**
	 * Walks one subfolder of the temporary folder with no mask or size limit and appends each file
	 * found to list.
	 */
	private void walk(String folder, List<CLFile> list) {
		FileCriteria criteria = new FileCriteria();
		criteria.addPath(dir.resolve(folder).toString());
		criteria.walk(f -> list.add(f));
	}

	@Test
	void groupNumbersStayAcrossPasses() {
		// The same list and the same DMMD5 serve both passes, as in a search that suspends twice.
		List<CLFile> list = new ArrayList<>();
		DMMD5 md5 = new DMMD5();
		// Clears rows left by earlier tests.
		ResultCreater.removeAll();
		write("1/a", "one");
		write("1/b", "one");
		// First pass: a and b have equal content, so they form group 1.
		walk("1", list);
		md5.getFiles(list);
		ResultCreater.addResult(md5.suspend(list));
		assertEquals(2, ResultCreater.tableResult.getItemCount());

		write("2/c", "two");
		write("2/d", "two");
		write("2/e", "one");
		// The second pass adds c, d and e to the same list; getFiles reads only the files it has
		// not read yet.
		walk("2", list);
		md5.getFiles(list);
		List<CLFile> found = md5.suspend(list);
		List<String> groups = new ArrayList<>();
		for (CLFile f : found) {
			groups.add(f.getFileName() + f.getGroup());
		}
		// e matches a and b, so setGroup gives it their group 1; c and d have no group yet and get
		// the next number, 2.
		assertEquals(List.of("a1", "b1", "c2", "d2", "e1"), groups.stream().sorted().toList());

		// the second pass's rows join their groups in the table
		ResultCreater.addResult(found);
		// substring(2) drops the one-letter name and the space, leaving the group column.
		assertEquals(List.of("1", "1", "1", "2", "2"), rows().stream().map(r -> r.substring(2)).toList());
	}
}
