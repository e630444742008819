package est.commons.comtrade;

import java.io.Serializable;
import java.util.List;

/**
 * One sample row of the DAT file: its index, time stamp and one value per channel.
 */
public class ComtradeDataUnit implements Serializable {

    private static final long serialVersionUID = 3129524390188410519L;

    protected Long index;               // 采样序号
    protected Double timeStamp;         // 时间戳
    protected List<Double> listValue;   // 各通道采样值

    public Long getIndex() {
        return index;
    }
    public void setIndex(Long index) {
        this.index = index;
    }
    public Double getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(Double timeStamp) {
        this.timeStamp = timeStamp;
    }
    public List<Double> getListValue() {
        return listValue;
    }
    public void setListValue(List<Double> listValue) {
        this.listValue = listValue;
    }
}
