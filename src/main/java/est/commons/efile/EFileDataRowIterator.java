/*
 * Iterates the "#" data rows of one tag by reading further lines from the shared reader. It stops
 * at the tag's closing line, at any other closing line, at an opening line or at end of file.
 */
package est.commons.efile;

import java.util.Iterator;

public class EFileDataRowIterator implements Iterator<EFileDataRow>{

	private String dataRowLine = null;
	private EFileTag parentTag = null;

	public EFileDataRowIterator(EFileTag parent) {
		parentTag = parent;
	}

	@Override
	public boolean hasNext() {
		try{
			String line = null;
			while(true) {
				// The position before each read is kept so an opening line can be handed back:
				// seeking to it lets the tag iterator read that line again.
				long fpos = parentTag.getParentReader().getFilePointer();
				line = parentTag.getParentReader().readLine();
				if(line == null) return false;
				line = line.trim();
				//判断结束标志
				if(line.startsWith("</")){
					if(line.startsWith("</" + parentTag.getClassName()))
						return false;
					else {
						System.out.println("出错："+line);
						return false;
					}
				}else if(line.startsWith("<")) {
					//如果是下一个Tag则要还原文件指针，并返回false
					parentTag.getParentReader().setFilePointer(fpos);
					return false;
				}else if(line.startsWith("#")){
					dataRowLine = line;
					return true;
				}
			}//end while
		}catch(Exception e) {
			// a read error is not the end of the tag
			throw new IllegalStateException(e);
		}
	}//end method hasNext

	@Override
	public EFileDataRow next() {
		// Builds the row from the line kept by the last hasNext without reading, so each next must
		// follow a hasNext that returned true.
		return new EFileDataRow(parentTag, dataRowLine, parentTag.getParentReader().getSeparator());
	}

	@Override
	public void remove() {
		//不支持
	}
}
