/*
 * Runs DataParserStarter on temporary folders with a stub factory: its parser reads one integer
 * per line, its single filter drops negatives, and its store strategy appends results to a shared
 * list. Tests drop files into the watched folder, then poll until each file reaches the back
 * folder on success or the error folder on failure or exception, and check what was stored. The
 * second test makes both destinations unusable and expects the file to be renamed where it is.
 */
package est.commons.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import est.commons.dataparser.factory.Factory;
import est.commons.dataparser.filter.ResultFilter;
import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.parser.Parser;
import est.commons.dataparser.store.strategy.StoreStrategy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataParserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Written by the starter's worker threads and read by the test thread, hence a
	 * CopyOnWriteArrayList.
	 */
	private final List<Object> stored = new CopyOnWriteArrayList<Object>();

	/** Parses one number a line; a file holding "bad" fails, and one named boom.txt throws. */
	private final Parser parser = new Parser() {
		// Any read error or non-integer line also yields null, so "1\nbad\n" fails before parsing
		// and an empty file gives an empty result.
		public ParseResult doParse(File file) {
			if (file.getName().equals("boom.txt")) {
				throw new IllegalStateException("boom");
			}
			try {
				List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				if (lines.contains("bad")) {
					return null;
				}
				ParseResult rst = new ParseResult();
				for (String line : lines) {
					rst.addRst(Integer.valueOf(line));
				}
				return rst;
			} catch (Exception e) {
				return null;
			}
		}
	};

	private final Factory factory = new Factory() {
		// Every file gets the same parser regardless of name or type.
		public Parser getParser(File file) {
			return parser;
		}

		public StoreStrategy getStoreStrategy(Parser parser) {
			// Both store forms append to the shared list, so the test sees results however the
			// starter passes them.
			return new StoreStrategy() {
				public void store(Object rst) {
					stored.add(rst);
				}

				public void store(List<Object> rsts) {
					stored.addAll(rsts);
				}
			};
		}

		public List<ResultFilter> getRstFilters(Parser parser) {
			// 去掉负数
			return Collections.<ResultFilter>singletonList(new ResultFilter() {
				// The cast assumes the parser added only Integers. For "3\n-1\n4\n", the kept
				// result holds 3 and 4.
				public ParseResult doFilte(ParseResult rst) {
					ParseResult kept = new ParseResult();
					for (Object o : rst.getRstList()) {
						if ((Integer) o >= 0) {
							kept.addRst(o);
						}
					}
					return kept;
				}
			});
		}
	};

	@Test
	public void watchedFilesAreParsedFilteredStoredAndMoved() throws Exception {
		File in = tmp.newFolder("in");
		File back = new File(tmp.getRoot(), "back");
		File error = new File(tmp.getRoot(), "error");
		// The watched folder is mapped to the extension "txt". The back and error folders do not
		// exist yet.
		new DataParserStarter(Collections.singletonMap(in.getPath(), "txt"), 1, factory, back.getPath(),
				error.getPath(), 7).start();

		// good.txt parses to 3, -1, 4, broken.txt makes the parser return null, and boom.txt makes
		// it throw.
		drop(in, "good.txt", "3\n-1\n4\n");
		drop(in, "broken.txt", "1\nbad\n");
		drop(in, "boom.txt", "2\n");

		assertTrue(waitFor(new File(back, "good.txt")));
		assertTrue(waitFor(new File(error, "broken.txt")));
		assertTrue(waitFor(new File(error, "boom.txt")));
		// the copy to back appears before the source is deleted
		File source = new File(in, "good.txt");
		for (int i = 0; i < 150 && source.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(source.exists());
		// Only 3 and 4 may arrive: -1 is filtered out, and the two failing files store nothing.
		for (int i = 0; i < 100 && stored.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, stored.size());
		assertTrue(stored.contains(3) && stored.contains(4));
	}

	@Test
	public void fileThatCannotBeMovedAsideStaysInItsFolderRenamed() throws Exception {
		File in = tmp.newFolder("in");
		// a plain file where the folders should be, so nothing can be copied or moved there
		File blocked = tmp.newFile("blocked");
		// Both destinations name the plain file, so neither copy nor move can succeed.
		new DataParserStarter(Collections.singletonMap(in.getPath(), "txt"), 1, factory, blocked.getPath(),
				blocked.getPath(), 7).start();

		drop(in, "kept.txt", "5\n");

		File[] renamed = new File[0];
		// A file that cannot be moved aside is renamed in place with a "kept.txt_" prefix and
		// keeps its content unchanged.
		for (int i = 0; i < 150 && renamed.length == 0; i++) {
			Thread.sleep(100);
			renamed = in.listFiles((dir, name) -> name.startsWith("kept.txt_"));
		}
		assertEquals(1, renamed.length);
		assertEquals("5\n", new String(Files.readAllBytes(renamed[0].toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The file is written under the temp root with a .part suffix, outside the watched folder,
	 * then moved atomically, so the watcher never sees it half-written. newFile fails on a
	 * repeated name, so each name can be dropped only once per test.
	 */
	private void drop(File dir, String name, String text) throws Exception {
		File f = tmp.newFile(name + ".part");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.move(f.toPath(), new File(dir, name).toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * Polls every 100 ms for up to 150 tries, about 15 s, and reports whether the file exists at
	 * the end.
	 */
	private static boolean waitFor(File f) throws InterruptedException {
		for (int i = 0; i < 150 && !f.exists(); i++) {
			Thread.sleep(100);
		}
		return f.exists();
	}
}
