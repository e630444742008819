/*
 * Writes the tagged text format: an opening line "<class...>", an "@" header line, "#" data lines
 * and a closing line "</class>", each encoded with the chosen encoding. Open tags are kept on a
 * stack. createTag closes every open tag before starting a new one, while createTagEx leaves them
 * open so tags can nest. close() writes the remaining closing lines before closing the stream.
 * Rows reach the file through EFileTag.createDataRow, which calls writeDataRow.
 */
package est.commons.efile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class EFileWriter {

	private final PrintStream out;
	private Stack<EFileTag> tagStack = new Stack<EFileTag>();
	private String encoding = "utf-8";
	private String separator = "\t";

	public EFileWriter(PrintStream out, String separator, String encoding) throws FileNotFoundException {
		this.separator = separator;
		this.out = out;
		this.encoding = encoding;
	}

	public EFileWriter(String filePath, String separator, String encoding) throws FileNotFoundException {
		this.separator = separator;
		out = new PrintStream(new FileOutputStream(filePath));
		this.encoding = encoding;
	}

	public EFileWriter(String filePath, String encoding) throws FileNotFoundException {
		this(filePath, "\t", encoding);
	}

	public EFileWriter(String filePath) throws FileNotFoundException {
		this(filePath,"UTF-8");
	}

	public EFileTag createTag(String className, String[] headers) {
		this.closeTags();
		// When empty headers make this return null, the open tags have already been closed and
		// nothing else is written.
		if(headers == null || headers.length==0)	return null;
		EFileTag tag = new EFileTag(this);
		tag.setClassName(className);
		tag.setHeaders(headers);
		this.writeln("<"+className+">");
		StringBuffer sb = new StringBuffer();
		sb.append("@");
		for(String h:headers)
			sb.append(this.separator).append(h);
		this.writeln(sb.toString());
		this.tagStack.push(tag);
		return tag;
	}


	public EFileTag createTagEx(String className, String[] headers) {
		EFileTag tag = new EFileTag(this);
		tag.setClassName(className);
		tag.setHeaders(headers);
		this.writeln("<"+className+">");
		this.tagStack.push(tag);
		// With no headers, the opening line is written and the tag pushed before null is returned,
		// so the tag stays open until closeTag or close.
		if(headers == null || headers.length==0)	return null;
		StringBuffer sb = new StringBuffer();
		sb.append("@");
		for(String h:headers)
			sb.append(this.separator).append(h);
		this.writeln(sb.toString());
		return tag;
	}

	public EFileTag createTag(String className, String classAttrs, String[] headers) {
		if(classAttrs==null) return this.createTag(className, headers);
		this.closeTags();
		if(headers == null || headers.length==0)	return null;
		EFileTag tag = new EFileTag(this);
		tag.setClassName(className);
		tag.setHeaders(headers);
		// The attribute text is written as given after one separator, for example
		// "<system\tk='v'>".
		this.writeln("<"+className+this.separator+classAttrs+">");
		StringBuffer sb = new StringBuffer();
		sb.append("@");
		for(String h:headers)
			sb.append(this.separator).append(h);
		this.writeln(sb.toString());
		this.tagStack.push(tag);
		return tag;
	}

	public EFileTag createTagEx(String className, String classAttrs, String[] headers) {
		// Null attributes go to createTag, which first closes every open tag, unlike the rest of
		// this method.
		if(classAttrs==null) return this.createTag(className, headers);
		EFileTag tag = new EFileTag(this);
		tag.setClassName(className);
		tag.setHeaders(headers);
		this.writeln("<"+className+this.separator+classAttrs+">");
		this.tagStack.push(tag);
		if(headers == null || headers.length==0)	return null;
		StringBuffer sb = new StringBuffer();
		sb.append("@");
		for(String h:headers)
			sb.append(this.separator).append(h);
		this.writeln(sb.toString());
		return tag;
	}

	public EFileTag createTagEx(String className, String entityName, Map<String,String> tagAttrs, String[] headers) {
		EFileTag tag = new EFileTag(this);
		tag.setClassName(className);
		tag.setEntityName(entityName);
		tag.setHeaders(headers);
		String curClassWithEntity=className;
		// For example, class "system", entity "E" and one attribute k=v give "<system::E\tk='v'>",
		// which the reader parses back into the same names and property.
		if(entityName!=null) curClassWithEntity += ("::" + entityName);
		StringBuffer attrBuff = new StringBuffer();
		if(tagAttrs!=null && tagAttrs.size()>0){
			//取得类标记属性
			Set<Map.Entry<String, String>> attrset = tagAttrs.entrySet();
			for (Map.Entry<String, String> entry : attrset) {
				String tagAttrVal = entry.getValue();
				attrBuff.append(this.separator+entry.getKey()+"='"+tagAttrVal+"'");
			}
		}
		if(attrBuff.length()>0)
			this.writeln("<"+curClassWithEntity+attrBuff+">");
		else
			this.writeln("<"+curClassWithEntity+">");
		this.tagStack.push(tag);
		if(headers == null || headers.length==0)	return null;
		StringBuffer sb = new StringBuffer();
		sb.append("@");
		for(String h:headers)
			sb.append(this.separator).append(h);
		this.writeln(sb.toString());
		return tag;
	}

	private void writeln(String string) {
		try {
			// The text is encoded with this.encoding and println adds the line separator; an
			// unknown encoding is printed and that line is left out.
			this.out.write(string.getBytes(this.encoding));
			this.out.println();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end method

	public void closeTag() {
		// Stack.pop throws EmptyStackException when no tag is open, so call this only while a
		// created tag is still open.
		EFileTag tag = this.tagStack.pop();
		if(tag!=null){
			String tagName = tag.getClassName();
			// The closing line repeats "class::entity" when an entity name is set, matching the
			// opening line of the four-argument createTagEx.
			if(!Util.isNullOrEmpty(tag.getEntityName())){
				tagName = tag.getClassName()+"::"+tag.getEntityName();
			}
			this.writeln("</"+tagName+">");
		}
	}//end method

	private void closeTags() {
		while(!this.tagStack.empty()) {
			this.closeTag();
		}
	}

	public void close() {
		this.closeTags();
		this.out.close();
	}

	public void writeDataRow(EFileDataRow row) {
		StringBuilder sb = new StringBuilder();
		sb.append("#");
		for(String v:row.getValues()) {
			// For example, values {"wz","OPEN3000"} give "#\twz\tOPEN3000". A null value is
			// appended as the text "null", which getValue turns back into null on reading.
			sb.append(this.separator).append(v);
		}
		this.writeln(sb.toString());
	}

	public void writeSysDeclare(String declare) {
		this.writeln("<!"+declare+"!>");
	}

	public void writeSysDeclare(Map<String,String> attrs) {
		if(attrs!=null && attrs.size()>0){
			StringBuffer declareBuff = new StringBuffer();
			Set<Map.Entry<String, String>> attrset = attrs.entrySet();
			for (Map.Entry<String, String> entry : attrset) {
				declareBuff.append(entry.getKey()+"="+entry.getValue());
				declareBuff.append(this.separator);
			}
			// The substring removes the last character, which is the separator added after the
			// final pair when that separator is one character, such as the tab.
			this.writeln("<!"+declareBuff.substring(0, declareBuff.length()-1)+"!>");
		}
	}

	public void writeCommont(String comment) {
		// The scanning loops of both iterators pass over this line, since it starts with neither
		// "<" nor "#".
		this.writeln("// "+comment);
	}
}//end class
