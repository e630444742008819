/*
 * Gathers everything the three COMTRADE writers in ComtradeUtil need: header and configuration
 * values, the analog and digital channel lists, and the sample rows in dataList. The constructor
 * fills defaults and empty lists. A caller then adds channels through setWaveChannel, supplies
 * rows through setDataList and passes the object to writeHeadFile, writeConfigFile and
 * writeDataFile. Nothing here recomputes the count fields, so the caller must keep them in step
 * with listAna, listDig and dataList.
 */
package est.commons.comtrade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comtrade implements Serializable {

    private static final long serialVersionUID = 761520299761782484L;
    
    protected Long dataCount;   // 采样数据个数
    
    protected Date startTime;   // 录波起始时间
    protected Date trigTime;    // 跳闸时间
    protected Long trigType;    // 触发类型
    protected Date recTime;    // 录波时间
    protected String faultFileName;     // 文件名
    protected String stationName;       // 变电站名称
    protected String faultLineName;     // 故障线路名称
    protected String recorder;          // 录波器名称
    protected Long revYear;             // Comtrade版本号
    protected Long channelNum;          // 通道总数
    protected Long anaChannelNum;       // 模拟量通道数
    protected List<Analog> listAna;         // 模拟量通道
    protected Long digChannelNum;       // 数字量通道数
    protected List<Digital> listDig;        // 数字量通道
    protected Double sysFrequency;      // 系统频率
    protected Double sampleFrequency;   // 采样频率
    protected Long sampleRate;          // 采样率
    protected String fileType;          // 文件类型，“ASCII”或“BINARY”
    protected Double timeMult;          // 时间乘数
    
    /**
     * Each unit becomes one line of the .DAT file, in list order.
     */
    protected List<ComtradeDataUnit> dataList;       // 数据单元列表
    
    public Comtrade() {
    	// The defaults describe six analog and no digital channels sampled at 6400 Hz on a 50 Hz
    	// system, which is 128 samples per cycle; 5480 samples at that rate span 0.85625 s.
    	this.dataCount = Long.valueOf(5480);
        this.stationName = "E6000主站";
        this.faultLineName = "测试故障线路";
        this.recorder = "测试电能质量装置";
        this.revYear = Long.valueOf(1999);
        this.channelNum = Long.valueOf(6);
        this.anaChannelNum = Long.valueOf(6);
        this.digChannelNum = Long.valueOf(0);
        this.sysFrequency = 50.0;
        this.sampleFrequency = 6400.0;
        this.sampleRate = Long.valueOf(1);
        this.fileType = "ASCII";
        this.timeMult = 1.0;
    	
        // The lists start empty and are independent of the channel counts above; writeConfigFile
        // prints the counts as stored but writes one row per Analog actually in listAna.
        listAna = new ArrayList<Analog>();
        listDig = new ArrayList<Digital>();
        dataList = new ArrayList<ComtradeDataUnit>();
        // All three times are the moment of construction, taken by three separate clock reads, so
        // they may differ by a millisecond; trigType and faultFileName stay null until set.
        startTime = new Date(System.currentTimeMillis());
        trigTime = new Date(System.currentTimeMillis());
        recTime = new Date(System.currentTimeMillis());
    }
    
    /**
     * Replaces rather than duplicates: any channel with an equal number is removed, then a fresh
     * Analog with default settings is appended at the end. So replacing channel 2 after adding 1
     * to 6 moves it to the last row of the configuration file, and settings made on the old object
     * are lost. The result is always true. An entry whose number is null makes removeIf throw
     * NullPointerException.
     */
    public boolean setWaveChannel(Long waveIndex) {
    	//如果channel存在，替换
    	listAna.removeIf(al -> al.getWaveIndex().equals(waveIndex));
    	Analog newAl = new Analog(waveIndex);
    	listAna.add(newAl);
    	return true;
    }
    
    /**
     * Returns the live list, so changes made through it are what writeDataFile writes.
     */
    public List<ComtradeDataUnit> getDataList() {
        return dataList;
    }
    public void setDataList(List<ComtradeDataUnit> dataList) {
        this.dataList = dataList;
    }
    public Long getDataCount() {
        return dataCount;
    }
    public void setDataCount(Long dataCount) {
        this.dataCount = dataCount;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public Date getTrigTime() {
        return trigTime;
    }
    public void setTrigTime(Date trigTime) {
        this.trigTime = trigTime;
    }
    public Long getTrigType() {
        return trigType;
    }
    public void setTrigType(Long trigType) {
        this.trigType = trigType;
    }
    public Date getRecTime() {
        return recTime;
    }
    public void setRecTime(Date recTime) {
        this.recTime = recTime;
    }
    public String getFaultFileName() {
        return faultFileName;
    }
    public void setFaultFileName(String faultFileName) {
        this.faultFileName = faultFileName;
    }
    public String getStationName() {
        return stationName;
    }
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
    public String getFaultLineName() {
        return faultLineName;
    }
    public void setFaultLineName(String faultLineName) {
        this.faultLineName = faultLineName;
    }
    public String getRecorder() {
        return recorder;
    }
    public void setRecorder(String recorder) {
        this.recorder = recorder;
    }
    public Long getRevYear() {
        return revYear;
    }
    public void setRevYear(Long revYear) {
        this.revYear = revYear;
    }
    public Long getChannelNum() {
        return channelNum;
    }
    public void setChannelNum(Long channelNum) {
        this.channelNum = channelNum;
    }
    public Long getAnaChannelNum() {
        return anaChannelNum;
    }
    public void setAnaChannelNum(Long anaChannelNum) {
        this.anaChannelNum = anaChannelNum;
    }
    public Long getDigChannelNum() {
        return digChannelNum;
    }
    public void setDigChannelNum(Long digChannelNum) {
        this.digChannelNum = digChannelNum;
    }
    public Double getSysFrequency() {
        return sysFrequency;
    }
    public void setSysFrequency(Double sysFrequency) {
        this.sysFrequency = sysFrequency;
    }
    public Double getSampleFrequency() {
        return sampleFrequency;
    }
    public void setSampleFrequency(Double sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }
    public Long getSampleRate() {
        return sampleRate;
    }
    public void setSampleRate(Long sampleRate) {
        this.sampleRate = sampleRate;
    }
    public String getFileType() {
        return fileType;
    }
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    public Double getTimeMult() {
        return timeMult;
    }
    public void setTimeMult(Double timeMult) {
        this.timeMult = timeMult;
    }
    /**
     * Returns the live list; adding to it directly skips the replacement done in setWaveChannel.
     */
    public List<Analog> getListAna() {
        return listAna;
    }
    public void setListAna(List<Analog> listAna) {
        this.listAna = listAna;
    }
    public List<Digital> getListDig() {
        return listDig;
    }
    public void setListDig(List<Digital> listDig) {
        this.listDig = listDig;
    }
    
}
