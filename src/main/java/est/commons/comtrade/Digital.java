/*
 * Holds only the sequence number of one digital channel; Comtrade keeps such objects in listDig.
 */
package est.commons.comtrade;

public class Digital {
    protected Long waveCount;       // 通道序列号

    public Digital(Long waveCount) {
        this.waveCount = waveCount;
    }
    
    public Long getWaveCount() {
        return waveCount;
    }
    public void setWaveCount(Long waveCount) {
        this.waveCount = waveCount;
    }
    
    
}
