/*
 * Checks that CleanerService deletes, under the root and its subfolders, only files with the given
 * extension that are older than the given number of days.
 */
package est.commons.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanerServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deletesOnlyOldFilesOfTheType() throws Exception {
		// Ten days old, beyond the 5-day limit below. new.txt is too recent, and old.log has the
		// wrong extension.
		long old = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
		File oldTxt = file("sub/old.txt", old);
		File newTxt = file("new.txt", System.currentTimeMillis());
		File oldLog = file("old.log", old);

		new CleanerService(tmp.getRoot(), "txt", 5).run();

		assertFalse(oldTxt.exists());
		assertTrue(newTxt.exists());
		assertTrue(oldLog.exists());
	}

	/**
	 * Creates any parent folders, then backdates the file's modification time.
	 */
	private File file(String name, long modified) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}
}
