/*
 * Finds each opening tag line in the reader's stream, together with the column header line that
 * may follow it, and keeps both for next() to turn into an EFileTag. Lines in between are skipped,
 * including rows a caller did not iterate.
 */
package est.commons.efile;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class EFileTagIterator implements Iterator<EFileTag> {

	private static final Logger logger = Logger.getLogger(EFileTagIterator.class); 

	private EFileReader reader = null;
	private String tagLine = null;
	private String columnHeaderLine = null;

	public EFileTagIterator(EFileReader reader){
		this.reader = reader;
	}

	@Override
	public boolean hasNext() {
		try{
			this.tagLine = null;
			this.columnHeaderLine = null;

			//逐行读数据，寻找Tag标志
			String line = null;
			// Skips data, blank, closing and <!...!> declaration lines until the next opening line.
			while(true) {
				line = reader.readLine();
				if(line == null) return false;
				line = line.trim();
				if(line.startsWith("<")) {
					if(!line.startsWith("</") && !line.startsWith("<!")) break;
				}
			}

			tagLine = line;

			//寻找Header并保存文件指针
			long fptr = reader.getFilePointer();
			// The position right after the tag line is kept. If the next non-blank line is not an
			// "@" header, the reader seeks back so the row iterator or the next hasNext sees that
			// line again. A tag on the file's last line is still returned, without a header.
			line = reader.readLine();

			if(line != null) {
				line = line.trim();
				//如果碰到空行，看下一行
				while(Util.isNullOrEmpty(line)) {
					line = reader.readLine();
					if(line == null) return false;
					line = line.trim();
				}//end while 2
				//如果是标题行则记下
				if(line.startsWith("@")) {
					columnHeaderLine = line;
				}else {
					//看下面会不会有Tag和数据，所以要把指针指回去
					reader.setFilePointer(fptr);
				}
			}

			return true;
		}catch(Exception e) {
			logger.error("hasNext方法出错", e);
			// a read error is not the end of the file
			throw new IllegalStateException(e);
		}
	}

	@Override
	public EFileTag next() {
		EFileTag tag = new EFileTag(this.reader, this.tagLine, this.columnHeaderLine);
		logger.info("Tag:" + this.tagLine);
		logger.info("Header:" + this.columnHeaderLine);
		return tag;
	}

	@Override
	public void remove() {
		//不支持，什么都不做
	}

}
