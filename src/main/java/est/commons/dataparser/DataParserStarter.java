/*
 * Wires the file-parsing pipeline and starts it: one StoreManager and one BackupManager are shared
 * with a Master, which gets one Monitor per map entry, all at the same scan interval. start
 * launches the backup cleaners, runs the store manager and master on a two-thread pool, and only
 * then starts each monitor, so the master is already submitted when monitors start.
 */
package est.commons.dataparser;

import est.commons.dataparser.backup.BackupManager;
import est.commons.dataparser.factory.Factory;
import est.commons.dataparser.monitor.Monitor;
import est.commons.dataparser.store.StoreManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 配置并启动所有相关线程
 *
 */
public class DataParserStarter {

	private Master master;
	private StoreManager storeManager;
	private BackupManager backupManager;
	/**
	 * Sized for the two long-running tasks submitted in start.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	private static final int MAX_WORKER = 10;//默认pool size
	public DataParserStarter(Map<String,String> monitorParam,int scanInterval,Factory factory,String backupPath,String errorPath,int backupDays) {
		this(monitorParam,scanInterval,factory,backupPath,errorPath,backupDays,MAX_WORKER);//默认线程数
	}
	/**
	 * constructor
	 * @param monitorParam Map key--monitorKey,value--filePath
	 * @param scanInterval
	 * @param factory
	 */
	public DataParserStarter(Map<String,String> monitorParam,int scanInterval,Factory factory,String backupPath,String errorPath,int backupDays,int workerCount) {
		storeManager = new StoreManager();
		backupManager = new BackupManager(backupPath,errorPath,backupDays);
		master = new Master(factory,storeManager,backupManager,workerCount);
		// Each entry becomes one Monitor, key as monitor key and value as path; an empty map gives
		// a master with no monitors.
		for(Map.Entry<String, String> e:monitorParam.entrySet()){
			Monitor m = new Monitor(e.getKey(),e.getValue(),scanInterval);
			master.addMonitor(m);
		}
	}

	/**
	 * 启动
	 */
	public void start(){
		backupManager.start();
		pool.submit(storeManager);
		pool.submit(master);
		for (Monitor m:master.getMonitorList()) {
			m.start();
		}
	}
}
