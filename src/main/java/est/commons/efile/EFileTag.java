/*
 * Describes one tag of the file: its class name, an optional entity name, key/value properties and
 * a map from column header to index that data rows use to find values. A read-mode tag parses its
 * opening and header lines and iterates its rows through the reader. A write-mode tag only carries
 * a name and headers and passes each created row to the writer.
 */
package est.commons.efile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 根据EFile构造方法的不同，该类既可以用于读也可用于写
 *
 */
public class EFileTag implements Iterable<EFileDataRow>  {

	private static final Logger logger = Logger.getLogger(EFileTag.class); 

	private String className;

	public Map<String, Integer> getColumnHeader() {
		return this.columnHeader;
	} 

	private String entityName = "";
	/**
	 * Only one of the two parents is set, depending on the constructor used: iterator() needs the
	 * reader, and createDataRow needs the writer.
	 */
	private EFileReader parentReader = null;
	private EFileWriter parentWriter = null;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final Map<String, Integer> columnHeader = new HashMap<String, Integer>();

	/**
	 * 用于写模式
	 * @param fileWriter 所属EFile写入器
	 */
	public EFileTag(EFileWriter fileWriter) {
		this.parentWriter = fileWriter;
	}

	/**
	 * 供EFile读取器所调用的构造方法
	 * @param reader 所属EFile读取器
	 * @param tagLine 表示Tag行的字符串
	 * @param columnHeaderLine 表示Header行的字符串
	 */
	public EFileTag(EFileReader reader, String tagLine, String columnHeaderLine) {
		this.parentReader = reader;

		//处理<>行
		if(tagLine!=null) {
			// Strips "<" and either "/>" or ">". For example, "<system::East\tarea='wz'>" becomes
			// "system::East\tarea='wz'", which gives class "system", entity "East" and property
			// area=wz.
			tagLine = tagLine.trim();
			//去除<>
			if(tagLine.endsWith("/>")) tagLine = tagLine.substring(1, tagLine.length()-2);
			else tagLine = tagLine.substring(1, tagLine.length()-1);
			//按分隔字符分割
			String[] tagArray = tagLine.split(this.parentReader.getSeparator());
			for(String s:tagArray) {
				s = s.trim();
				if(Util.isNullOrEmpty(s)) continue;
				if(s.contains("=")) {
					String[] sa = s.split("=");
					// Tokens containing more than one "=" are ignored, and a value loses its
					// quotes only when it both starts and ends with a single quote.
					if(sa.length==2){
						//属性解析并存入
						String str = sa[1];
						if(str.startsWith("'")&&str.endsWith("'"))
							properties.put(sa[0], sa[1].substring(1, sa[1].length()-1));
						else
							properties.put(sa[0], sa[1]);
					}
				}else{
					String[] sa = s.split("::");
					this.className = sa[0];
					if(sa.length==2) this.entityName = sa[1];
				}
			}
		}

		//解析标题行
		if(!Util.isNullOrEmpty(columnHeaderLine)) {
			columnHeaderLine = columnHeaderLine.trim();
			String[] sa = columnHeaderLine.split(this.parentReader.getSeparator());
			int index = 0;
			boolean isFirst = true;
			for(String s:sa){
				if(Util.isNullOrEmpty(s)) continue;
				s = s.trim();
				if(isFirst) {
					isFirst = false;
					// The first header token holds the "@" marker, either alone or joined to the
					// first name. For example, "@\tA\tB" and "@A\tB" both map A to 0 and B to 1,
					// and blank tokens take no index.
					if("@".equals(s) || "@@".equals(s) || "@#".equals(s)) continue;
					//去除@并存入
					if(s.startsWith("@@")||s.startsWith("@#")) s = s.substring(2);
					else s = s.substring(1);
					this.columnHeader.put(s.trim(), index++);
				}else {
					this.columnHeader.put(s.trim(), index++);
				}
			}
		}
	}//end construct

	public String getClassName() {
		return className;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public EFileReader getParentReader() {
		return parentReader;
	}

	public String getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public Map<String,String> getProperties() {
		return properties;
	}

	public Integer getHeaderIndex(String name) {
		return columnHeader.get(name);
	}

	public Iterator<EFileDataRow> iterator() {
		return new EFileDataRowIterator(this);
	}

	//////////////////写文件用//////////////////////
	public void setClassName(String name){
		this.className = name;
	}

	public void setHeaders(String[] headers) {
		if(headers == null || headers.length == 0) return;
		// A repeated header keeps the index of its last occurrence; for example, headers
		// {"a","b","a"} map "a" to 2.
		for(int i=0;i<headers.length;i++)
			this.columnHeader.put(headers[i], i);
	}

	public EFileDataRow createDataRow(String[] data) {
		EFileDataRow row = new EFileDataRow(this, data);
		this.parentWriter.writeDataRow(row);
		return row;
	}

}//end class
