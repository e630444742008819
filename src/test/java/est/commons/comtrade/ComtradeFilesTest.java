/*
 * Builds a six-channel record with three sample rows and writes its HDR, CFG and DAT files into a
 * temporary folder. It compares their text line by line, then checks that each writer returns
 * false when the folder does not exist.
 */
package est.commons.comtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComtradeFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesHeaderConfigAndOneDataLinePerRow() throws Exception {
		Comtrade ctrd = new Comtrade();
		// Six wave channels, which the CFG count line expects as 6,6A,0D.
		for (long i = 1; i <= 6; i++) {
			ctrd.setWaveChannel(i);
		}
		List<ComtradeDataUnit> rows = new ArrayList<ComtradeDataUnit>();
		for (long j = 1; j <= 3; j++) {
			ComtradeDataUnit cdu = new ComtradeDataUnit();
			cdu.setIndex(j);
			// The third row uses 1.0E7 so the DAT check covers large timestamps. The expected text
			// shows 300.0 as is but 1.0E7 as 10000000, and the values 1.0 and 6.12345 as 1 and
			// 6.123.
			cdu.setTimeStamp(j == 3 ? 1.0E7 : j * 300.0);
			cdu.setListValue(Arrays.asList(1.0, 2.5, 3.0, 4.0, 1234.5, 6.12345));
			rows.add(cdu);
		}
		ctrd.setDataList(rows);
		// Millisecond 456 must appear as 10:20:30.456000 in the CFG, with the date written day
		// first as 03/02/2024.
		ctrd.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-02-03 10:20:30.456"));
		ctrd.setTrigTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-02-03 10:20:31.000"));
		ctrd.setTimeMult(1000.0);
		// The writers take a folder prefix ending in a separator plus a base name, which gives
		// rec.HDR, rec.CFG and rec.DAT.
		String path = tmp.getRoot().getPath() + File.separator;
		ComtradeUtil.writeHeadFile(ctrd, path, "rec");
		ComtradeUtil.writeConfigFile(ctrd, path, "rec");
		ComtradeUtil.writeDataFile(ctrd, path, "rec");

		assertTrue(read("rec.HDR").contains("变电站名:E6000主站\r\n"));
		List<String> cfg = Arrays.asList(read("rec.CFG").split("\r\n"));
		assertEquals("6,6A,0D", cfg.get(1));
		assertEquals("1,U1,,,V,1.0,0.0,0.0,-32767,32768,1.0,1.0,P", cfg.get(2));
		assertEquals("6,I3,,,A,1.0,0.0,0.0,-32767,32768,1.0,1.0,P", cfg.get(7));
		assertEquals("6400.0,5480", cfg.get(10));
		assertEquals("03/02/2024,10:20:30.456000", cfg.get(11));
		assertEquals("03/02/2024,10:20:31.000000", cfg.get(12));
		assertEquals("1000.0", cfg.get(14));

		String dat = read("rec.DAT");
		assertEquals("1,300.0,1,2.5,3,4,1234.5,6.123,\r\n2,600.0,1,2.5,3,4,1234.5,6.123,\r\n3,10000000,1,2.5,3,4,1234.5,6.123,\r\n", dat);

		// This folder is never created, and the writers must return false rather than make it.
		String missing = new File(tmp.getRoot(), "absent").getPath() + File.separator;
		assertFalse(ComtradeUtil.writeHeadFile(ctrd, missing, "rec"));
		assertFalse(ComtradeUtil.writeConfigFile(ctrd, missing, "rec"));
		assertFalse(ComtradeUtil.writeDataFile(ctrd, missing, "rec"));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}
}
