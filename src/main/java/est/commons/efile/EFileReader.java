/*
 * Reads a separator-based tagged text file line by line through a RandomAccessFile, decoding each
 * line with a chosen encoding. It hands out an EFileTagIterator, and each tag in turn hands out a
 * row iterator. Both iterators read from this same file position and use getFilePointer and
 * setFilePointer to step back one line when they look ahead. Close the reader after use.
 */
package est.commons.efile;

import est.commons.utils.EstFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * EFile读取器，实现了Iterable接口，可直接用for循环取Tag数据
 * <pre>
 * 应用例示：
 * <code>
 * EFileReader fr = new EFileReader("c:/test.efile", "\t");
 * Iterator<EFileTag> iter = fr.iterator();
 * while(iter.hasNext()) {
 * 	     EFileTag tag = iter.next();
 * 	     System.out.println(tag.getClassName() + ":" + tag.getProperty("tagName1"));
 * 	     Iterator<EFileDataRow> dataIter = tag.iterator();
 * 	     while(dataIter.hasNext()){
 * 	  	     EFileDataRow r = dataIter.next();
 *         System.out.println(r.getValue("name1")+"/"+r.getValue("age")+"/"+r.getValue("其它"));
 *      }
 * }
 * fr.close();//用完后记得关闭
 * <code>
 * </pre>
 */
public class EFileReader implements Iterable<EFileTag> {
	private static final Logger LOGGER = Logger.getLogger(EFileReader.class);
	private String separator = null;
	/**
	 * Holds the byte offset after the last line read or the last seek; the iterators save it and
	 * seek back to it.
	 */
	private long filePointer = 0;
	private String filePath = null;
	private RandomAccessFile raf = null;
	private String encoding = "UTF-8";

	public EFileReader(String filePath, String separator, String encoding) throws FileNotFoundException {
		this.filePath = filePath;
		this.setSeparator(separator);
		LOGGER.info("读取文件"+filePath);
		raf = new RandomAccessFile(filePath, "r");
		this.encoding = encoding;
	}

	/**
	 * 构造函数，需指定分隔符
	 * @param filePath 路径
	 * @param separator 分隔符
	 * @throws FileNotFoundException 文件不存在异常
	 */
	public EFileReader(String filePath, String separator) throws FileNotFoundException {
		this(filePath, separator, "UTF-8");
		File f = new File(filePath);
		// The encoding passed to the other constructor is replaced by what EstFileUtils.getCharset
		// returns for the file.
		this.encoding = EstFileUtils.getCharset(f);
	}

	@Override
	public Iterator<EFileTag> iterator() {
		return new EFileTagIterator(this);
	}

	public String readLine() throws Exception {
		String line = raf.readLine();
		if(line == null) return line;
		// RandomAccessFile.readLine maps each byte to one char, so ISO8859-1 recovers the raw
		// bytes. Those bytes are then decoded with the file's encoding, which lets multi-byte text
		// such as GBK come through intact.
		line = new String(line.getBytes("ISO8859-1"), encoding);
		this.setFilePointer(raf.getFilePointer());
		return line;
	}

	/**
	 * 关闭
	 */
	public void close(){
		if(raf!=null)
			try {
				raf.close();
				LOGGER.info(filePath + "文件已关闭。");
			} catch (IOException e) {
				LOGGER.error("文件关闭时出错", e);
			}
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public long getFilePointer() {
		return filePointer;
	}

	public void setFilePointer(long filePointer) throws IOException {
		this.filePointer = filePointer;
		raf.seek(filePointer);
	}
}//end class
