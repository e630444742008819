/*
 * Writes one Comtrade object as the COMTRADE file set: a .HDR text header, a .CFG configuration
 * and an ASCII .DAT sample file. Each file is named path + fileName + extension, so path needs its
 * own trailing separator. The three methods share no state and can run in any order. Each one
 * opens its file, builds its text from the getters, writes it as UTF-8 with CRLF line ends and
 * closes the stream, returning false only when the file cannot be opened.
 */
package est.commons.comtrade;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ComtradeUtil {

	public static boolean writeHeadFile(Comtrade ctrd, String path,
			String fileName) {
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(path + fileName + ".HDR"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Date.toString prints the fault time in its fixed English form in the JVM's default zone,
		// and a null trigType is printed as the word null.
		String value = "管理单位:供电工区\r\n" + 
					   "变电站名:" + ctrd.getStationName() + "\r\n" +
					   "设备编号:0001" + "\r\n" +
					   "设备名称:" + ctrd.getRecorder() + "\r\n" +
					   "故障时间:" + ctrd.getTrigTime().toString() + "\r\n" +
					   "故障线路:" + ctrd.getFaultLineName() + "\r\n" +
					   "故障类型:" + ctrd.getTrigType() ;

		try {
			out.write(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The last header line has no CRLF of its own; println ends it with the platform line
		// separator.
		out.println();
		out.flush();
		out.close();
		// True once the file is open; encoding and I/O errors are only printed.
		return true;
	}
	
	public static boolean writeConfigFile(Comtrade ctrd, String path,
			String fileName) {
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(path + fileName + ".CFG"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
        // 变电站名称,录波器名称,CFG版本
        String value = ctrd.getStationName() + "," +
        			   ctrd.getRecorder() + "," +
        			   ctrd.getRevYear().toString() + "\r\n";
        // 总通道数，模拟量通道数，数字量通道数
        value +=       ctrd.getChannelNum().toString() + "," +
        			   ctrd.getAnaChannelNum().toString() + "A," +
        			   ctrd.getDigChannelNum().toString() + "D\r\n";
        // 模拟量通道情况
        List<Analog> listAna = ctrd.getListAna();
        // Rows follow list order; for example, channel 1 with defaults prints
        // 1,U1,,,V,1.0,0.0,0.0,-32767,32768,1.0,1.0,P. A null field in any Analog throws
        // NullPointerException from toString after the file has been created.
        for (Analog al:listAna) {
        	// 模拟量通道序号，模拟量通道识别，模拟量相别标识(空)，设备名称(空)，模拟量单位
        	value += al.getWaveIndex().toString() + ","+
        			   al.getChannelName()+ ",,," +
        			   al.getDataUnitName() + "," +
        			   // 模拟量转换因子a模拟量转换因子b模拟量转换因子skew
        			   al.getScale().toString() + "," +
        			   al.getDataOffset().toString() + "," +
        			   al.getKew().toString() + "," +
        			   // 最小值，最大值，一次侧实际值，录波器二次侧实际值, 侧标识
        			   al.getMinValue().toString() + "," +
        			   al.getMaxValue().toString() + "," +
        			   al.getPrimary().toString() + "," +
        			   al.getSecondary().toString() + "," +
        			   "P\r\n";
        }
        // 系统频率(Hz)
        value += ctrd.getSysFrequency().toString() + "\r\n";
        // 采样率个数
        value += ctrd.getSampleRate().toString() + "\r\n";
        // 采样频率samprate，对最后一个采样点的采样序号
        value += ctrd.getSampleFrequency().toString() + "," + ctrd.getDataCount() + "\r\n";
        // dd/mm/yyyy,hh:mm:ss.ssssss, as the format asks; Date holds milliseconds only
        SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss.SSS000");
        // 录波起始时间
        value += time.format(ctrd.getStartTime()) + "\r\n";
        // 跳闸时间
        value += time.format(ctrd.getTrigTime()) + "\r\n";
        // ASCII(或“BINARY”)
        value += ctrd.getFileType() + "\r\n";
        // 文件中时间戳乘数因子
        value += ctrd.getTimeMult().toString() + "\r\n";
	
		try {
			out.write(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The text already ends in CRLF, so println adds one more, empty, line at the end of the
		// file.
		out.println();
		out.flush();
		out.close();
		return true;
	}
	
	public static boolean writeDataFile(Comtrade ctrd, String path,
			String fileName) {
		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(path + fileName + ".DAT"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
	    // A point for decimals and no grouping whatever the locale, so no comma splits a value;
	    // rounded to at most three decimals, e.g. 1234.56789 -> "1234.568".
	    NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
	    nf.setGroupingUsed(false);
	    nf.setMaximumFractionDigits(3);
	    
    	List<ComtradeDataUnit> listCdu = ctrd.getDataList();
        // Rows follow dataList order. The number of values per row comes from each unit's
        // listValue and is not checked against anaChannelNum, and an empty list leaves an empty
        // file.
        for (ComtradeDataUnit cdu : listCdu) {
            String value = "";
            // Every value, including the last, is followed by a comma; the timestamp prints like
            // "300.0", and 1.0E7 as "10000000".
            value += cdu.getIndex().toString() + "," + BigDecimal.valueOf(cdu.getTimeStamp()).toPlainString() + ",";
            for (Double data:cdu.getListValue()){
            	value += nf.format(data) + ",";
            }
            value += "\r\n";
            try {
    			out.write(value.getBytes("UTF-8"));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            // Flushing after each row pushes every row to the file as it is built rather than at
            // close.
            out.flush();
        }
		out.close();
		return true;
	}
}
