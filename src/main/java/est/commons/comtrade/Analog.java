/*
 * Describes one analog channel of a COMTRADE recording, which ComtradeUtil.writeConfigFile prints
 * as one row of the channel table. The constructor fills every field from the channel number
 * alone: it derives name, unit and phase from that number and gives the scaling fields fixed
 * defaults. The setters can change any field afterwards. Comtrade.setWaveChannel creates one
 * instance per channel number.
 */
package est.commons.comtrade;

import java.io.Serializable;

public class Analog implements Serializable {

    private static final long serialVersionUID = -615626411059894528L;
    
    protected String channelName;       // 通道标识,编号1-3：电压U1-U3；4-6：电流I1-I3
    protected String phaseName;           // 通道相别,编号1-3：A,B,C;4-6：A,B,C;=A,B,C,...
    protected String devicename;        // 设备名称
    protected String dataUnitName;      // 通道数据单位,编号1-3：V；4-6：A
    // 数据转换因子a
    protected Double scale;
    // 数据转换因子b
    protected Double dataOffset;
    // 数据转换因子skew
    protected Double kew;
    // 波形最大值，编号1-3：电压，为32768，4-6：电流，为32768
    protected Long maxValue;
    // 波形最小值，编号1-3：电压，为-32767，4-6：电流，为-32767
    protected Long minValue;
    // 一次侧实际值，编号1-3：电压，为1.0，4-6：电流，为1.0
    protected Double primary;
    // 录波器二次侧实际值，编号1-3：电压，为1.0，4-6：电流，为1.0
    protected Double secondary;
    protected Long waveIndex;           //波序号
    /**
     * Numbers 1 to 3 become voltage channels and 4 and above become current channels, with the
     * phase cycling A, B, C. For example, 2 gives U2, V, B; 5 gives I2, A, B; and 7 gives I4, A,
     * A. A null number throws NullPointerException when it is unboxed for the comparison.
     */
    public Analog(Long waveIndex) {
    	
    	this.devicename="";
    	// With a = 1 and b = 0, the COMTRADE rule value = a·x + b leaves each recorded sample
    	// unchanged, and primary and secondary of 1.0 make the ratio 1.
    	this.scale = 1.0;
    	this.dataOffset = 0.0;
    	this.kew = 0.0;
    	this.maxValue = Long.valueOf(32768);
    	this.minValue = Long.valueOf(-32767);
    	this.primary = 1.0;
    	this.secondary = 1.0;
    	this.waveIndex = Long.valueOf(1);
    	
    	this.waveIndex = waveIndex;
    	if (waveIndex <= Long.valueOf(3)) {
    		this.channelName = "U"+waveIndex ;
    		this.dataUnitName = "V";
    	}
    	else {
    		this.channelName = "I"+ (waveIndex - Long.valueOf(3)) ;
    		this.dataUnitName = "A";
    	}
    	char ph = 'A';
    	// For positive numbers the char arithmetic adds 0, 1 or 2; for example, (6 - 1) % 3 = 2
    	// turns 'A' into 'C'.
    	ph += (waveIndex.intValue()-1) %3;
    	this.phaseName = Character.toString(ph);
    	
    }
    
    public String getChannelName() {
        return channelName;
    }
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
    public String getPhaseName() {
        return phaseName;
    }
    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }
    public String getDevicename() {
        return devicename;
    }
    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }
    public String getDataUnitName() {
        return dataUnitName;
    }
    public void setDataUnitName(String dataUnitName) {
        this.dataUnitName = dataUnitName;
    }
    public Double getScale() {
        return scale;
    }
    public void setScale(Double scale) {
        this.scale = scale;
    }
    public Double getDataOffset() {
        return dataOffset;
    }
    public void setDataOffset(Double dataOffset) {
        this.dataOffset = dataOffset;
    }
    public Double getKew() {
        return kew;
    }
    public void setKew(Double kew) {
        this.kew = kew;
    }
    public Long getMaxValue() {
        return maxValue;
    }
    public void setMaxValue(Long maxValue) {
        this.maxValue = maxValue;
    }
    public Long getMinValue() {
        return minValue;
    }
    public void setMinValue(Long minValue) {
        this.minValue = minValue;
    }
    public Double getPrimary() {
        return primary;
    }
    public void setPrimary(Double primary) {
        this.primary = primary;
    }
    public Double getSecondary() {
        return secondary;
    }
    public void setSecondary(Double secondary) {
        this.secondary = secondary;
    }
	public Long getWaveIndex() {
		return waveIndex;
	}
	public void setWaveIndex(Long waveIndex) {
		this.waveIndex = waveIndex;
	}
    
    
}
