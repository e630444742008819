/*
 * Writes tagged tables with EFileWriter and reads them back with EFileReader, checking each tag's
 * class name, entity name and properties, and row values looked up by column header. The second
 * test writes GBK and expects the reader, which is given no charset, to decode it correctly.
 */
package est.commons.efile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenTagsAndRowsReadBack() throws Exception {
		String path = new File(tmp.getRoot(), "a.tmr").getPath();
		EFileWriter fw = new EFileWriter(path);
		// A tag takes a class name and column headers, and each row's values follow the header
		// order.
		EFileTag tag = fw.createTag("systema", new String[] { "地区", "系统" });
		tag.createDataRow(new String[] { "wz", "OPEN3000" });
		// "null" text reads back as null, and the single quotes around 'quoted' are stripped.
		tag.createDataRow(new String[] { "null", "'quoted'" });
		// createTagEx also records an entity name and a map of properties for the tag.
		tag = fw.createTagEx("point", "p1", Collections.singletonMap("date", "2012-05-21"), new String[] { "id", "name" });
		tag.createDataRow(new String[] { "7", "pump" });
		fw.close();

		// The reader is given the tab separator but no charset.
		EFileReader er = new EFileReader(path, "\t");
		Iterator<EFileTag> tags = er.iterator();
		assertTrue(tags.hasNext());
		EFileTag t = tags.next();
		assertEquals("systema", t.getClassName());
		Iterator<EFileDataRow> rows = t.iterator();
		assertTrue(rows.hasNext());
		EFileDataRow r = rows.next();
		assertEquals("wz", r.getValue("地区"));
		assertEquals("OPEN3000", r.getValue("系统"));
		assertTrue(rows.hasNext());
		r = rows.next();
		assertNull(r.getValue("地区"));
		assertEquals("quoted", r.getValue("系统"));
		// A header that is not in the tag reads as null rather than failing.
		assertNull(r.getValue("absent"));
		assertFalse(rows.hasNext());

		assertTrue(tags.hasNext());
		t = tags.next();
		assertEquals("point", t.getClassName());
		assertEquals("p1", t.getEntityName());
		assertEquals("2012-05-21", t.getProperty("date"));
		rows = t.iterator();
		assertTrue(rows.hasNext());
		assertEquals("pump", rows.next().getValue("name"));
		assertFalse(rows.hasNext());
		assertFalse(tags.hasNext());
		er.close();
	}

	@Test
	public void gbkFileIsDecodedByTheDetectedCharset() throws Exception {
		String path = new File(tmp.getRoot(), "gbk.tmr").getPath();
		// Only the writer is told GBK, so the read below depends on the reader detecting the
		// charset.
		EFileWriter fw = new EFileWriter(path, "GBK");
		fw.createTag("system", new String[] { "变电站名称" }).createDataRow(new String[] { "青山变" });
		fw.close();

		EFileReader er = new EFileReader(path, "\t");
		Iterator<EFileTag> tags = er.iterator();
		assertTrue(tags.hasNext());
		Iterator<EFileDataRow> rows = tags.next().iterator();
		assertTrue(rows.hasNext());
		assertEquals("青山变", rows.next().getValue("变电站名称"));
		er.close();
	}
}
