/*
 * Builds a sample recording with six default analog channels and 5479 rows of random values, then
 * writes its .HDR, .CFG and .DAT files into a fixed directory, ignoring the returned flags.
 */
package est.commons.comtrade;

import java.util.ArrayList;
import java.util.List;

public class ComtradeUtilTest {

	public static void main(String[] args) {
		// 生成comtrade对象
        Comtrade ctrd = new Comtrade();
        // 填充模拟量通道
        for (Long i=Long.valueOf(1);i<=Long.valueOf(6);i++){
        	ctrd.setWaveChannel(i);	
        }
        
        List<ComtradeDataUnit> dataList = new ArrayList<ComtradeDataUnit>();
        // j runs from 1 to 5479, giving timestamps j × 300 (300.0, 600.0, ...) and six values each
        // in [0, 100).
        for (Long j=Long.valueOf(1);j<Long.valueOf(5480);j++){
        	ComtradeDataUnit cdu = new ComtradeDataUnit();
            cdu.setIndex(j);
            cdu.setTimeStamp(j*300.0);
            List<Double> listValue = new ArrayList<Double>();
            listValue.add(Math.random()*100);
            listValue.add(Math.random()*100);
            listValue.add(Math.random()*100);
            listValue.add(Math.random()*100);
            listValue.add(Math.random()*100);
            listValue.add(Math.random()*100);
            cdu.setListValue(listValue);
            
            dataList.add(cdu);
            // Hands over the same list on every pass, so the final list is what gets written.
            ctrd.setDataList(dataList);
        }
        String path = "E:\\SVN\\estCommon\\src\\est-commons\\src\\main\\est\\commons\\comtrade\\example\\";
        ComtradeUtil.writeHeadFile(ctrd, path, "testComtrade");
        ComtradeUtil.writeConfigFile(ctrd, path, "testComtrade");
        ComtradeUtil.writeDataFile(ctrd, path, "testComtrade");

	}

}
