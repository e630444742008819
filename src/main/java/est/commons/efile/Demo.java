/*
 * Writes a two-tag file with one writer, then reads it back with a reader that uses the same path,
 * tab separator and GBK encoding. close() writes the last closing line and closes the stream
 * before the reader opens the file. Reading then walks the tags with one iterator and each tag's
 * rows with a nested one, printing fields by header name.
 */
package est.commons.efile;

import java.io.FileNotFoundException;
import java.util.Iterator;

public class Demo {

	public static void main(String[] args) {
		//写文件
		String encoding = "GBK";
		try {
			EFileWriter fw = new EFileWriter("D:/measurepoint.tmr", "\t", encoding);
			EFileTag tag = fw.createTag("systema", new String[]{"地区", "系统", "可读时间"});
			for(int i=0;i<3;i++){
				tag.createDataRow(new String[]{"wz", "OPEN3000", "2012-05-21T08:27:17"});
			}
			
			// Opening the second tag through createTag first writes the closing line of "systema",
			// so the two tags are siblings and not nested.
			tag = fw.createTag("system", new String[]{"顺序", "系统名称", "文件生成时间", "测点名称", "测点ID", "电压等级", "调压方式", "启用时间", "城农网标识", "电压类别", "监测端标识", "变电站名称", "所属地市"});
			for(int i=0;i<5;i++){
				// Values such as "有载 " and "D " end in spaces, and the reading row constructor
				// trims each field, so they come back without them.
				tag.createDataRow(new String[]{i+"", "OPEN3000", "2012-05-21T08:27:17", "xx"+i, "xx"+i, "220", "有载 ", "2012-05-21T08:27:17", "农网", "D ", "用户端", "青山变", "广州"});
			}
			
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//读文件
		try {
			EFileReader er = new EFileReader("D:/measurepoint.tmr", "\t", encoding);
			Iterator<EFileTag> iter = er.iterator();
			while(iter.hasNext()) {
				EFileTag tag = iter.next();
				System.out.println("ClassName:"+tag.getClassName());
				System.out.println("EntityName:"+tag.getEntityName());
				Iterator<EFileDataRow> dataIter = tag.iterator();
				while(dataIter.hasNext()) {
					EFileDataRow r = dataIter.next();
					// Rows of "systema" have none of these header names, so getValue returns null
					// for each of them.
					System.out.println("顺序:" + r.getValue("顺序"));
					System.out.println("系统名称:" + r.getValue("系统名称"));
					System.out.println("文件生成时间:" + r.getValue("文件生成时间"));
					System.out.println("测点名称:" + r.getValue("测点名称"));
					System.out.println("测点ID:" + r.getValue("测点ID"));
					System.out.println("电压等级:" + r.getValue("电压等级"));
					System.out.println("调压方式:" + r.getValue("调压方式"));
					System.out.println("启用时间:" + r.getValue("启用时间"));
					System.out.println("城农网标识:" + r.getValue("城农网标识"));
					System.out.println("电压类别:" + r.getValue("电压类别"));
					System.out.println("监测端标识:" + r.getValue("监测端标识"));
					System.out.println("变电站名称:" + r.getValue("变电站名称"));
					System.out.println("所属地市:" + r.getValue("所属地市"));
					System.out.println();
				}
			}
			
			er.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
