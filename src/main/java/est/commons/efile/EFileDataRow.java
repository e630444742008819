/*
 * Holds one data row's values and looks them up by header name through the owning tag's column
 * index. One constructor parses a "#" line read from a file; the other wraps values given for
 * writing.
 */
package est.commons.efile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EFileDataRow {
	private EFileTag parentTag = null;
	private List<String> dataList = new ArrayList<String>();
	
	//正常模式读取
	public EFileDataRow(EFileTag parent, String dataRowLine, String separator){
		parentTag = parent;
		// split treats the separator as a regex. For example, "#\twz\t有载 " gives "#", "wz" and "有载
		// "; the lone "#" is skipped and "wz" and "有载" are stored. Blank fields are dropped, so
		// the fields after them take lower indexes.
		String[] dataArray = dataRowLine.split(separator);
		boolean isFirst = true;
		for(String s:dataArray) {
			s = s.trim();
			if(Util.isNullOrEmpty(s)) continue;
			if(isFirst) {
				isFirst = false;
				if("#".equals(s)) continue;
				else {
					s = s.substring(1);
					dataList.add(s);
				}
			}else {
				dataList.add(s);
			}
		}
	}//end construct

	//用于创建模式
	public EFileDataRow(EFileTag parent, String[] data){
		parentTag = parent;
		dataList = Arrays.asList(data);
	}//end construct

	public String getValue(String headerName) {
		Integer index = parentTag.getHeaderIndex(headerName);
		if(index == null) return null;
		else{
			// The method returns null when the row has fewer values than the header index. The
			// text "null" in any letter case also maps to null, and one pair of surrounding single
			// quotes is removed.
			if(dataList.size()<=index) return null;
			String value = dataList.get(index);
			//null字符串处理
			if(value.trim().equalsIgnoreCase("null")) return null;
			//加单引号的处理
			if(value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
	}

	public String[] getValues() {
		return dataList.toArray(new String[0]);
	}
}
