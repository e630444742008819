package est.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

public class EstFileUtils {

	/**
	 * "UTF-8" for a file whose bytes are all valid UTF-8 (a byte order mark included), otherwise
	 * "GBK".
	 */
	public static String getCharset(File file) {
		try {
			byte[] b = FileUtils.readFileToByteArray(file);
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		} catch (IOException e) {
			return "UTF-8";
		}
	}

	/**
	 * Creates the folder and its parents when missing; never throws.
	 */
	public static void mkdirQuietly(File dir) {
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
