/*
 * Queues files reported through addNewFile and hands each to a ParseWorker on a pool of
 * workerCount threads; workers call finish to move the file to backup or error storage. run is a
 * single consumer loop that shares fileList with the producers, using Master.class as lock and
 * wait/notify signal, so it must run on its own thread, as DataParserStarter does.
 */
package est.commons.dataparser;

import est.commons.dataparser.backup.BackupManager;
import est.commons.dataparser.factory.Factory;
import est.commons.dataparser.monitor.Monitor;
import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.store.StoreManager;
import est.commons.dataparser.worker.ParseWorker;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 调度员，
 *
 */
public class Master implements Runnable{

	private final static Logger LOGGER = Logger.getLogger(Master.class);
	private Factory factory;
	private StoreManager storeManager;
	private BackupManager backupManager;
	/**
	 * Synchronized because producers add and run reads and removes from different threads; the
	 * head stays listed until its task is submitted.
	 */
	private List<File> fileList = Collections.synchronizedList(new LinkedList<File>());
	private List<Monitor> monitorList = new LinkedList<Monitor>();
	private ExecutorService pool;

	public Master(Factory factory,StoreManager storeManager,BackupManager backup,int workerCount) {
		this.factory=factory;
		this.storeManager=storeManager;
		this.backupManager=backup;
		pool=Executors.newFixedThreadPool(workerCount);
	}

	public void addMonitor(Monitor monitor){
		monitor.setMaster(this);
		monitorList.add(monitor);
	}

	/**
	 * 当有新文件产生时，把该文件加入到待处理文件列表中
	 * @param file
	 */
	public void addNewFile(File file){
		LOGGER.debug("call addNewFile:"+file);
		// Pairs with the wait in run; the lock is class-wide, so every Master instance shares it,
		// and a null file is dropped without notifying.
		synchronized (Master.class) {
			if (file!=null) {
				LOGGER.info("get a new file,fileName="+file.getName());
				fileList.add(file);
				Master.class.notifyAll();//有新文件加入，通知Master继续处理
			}
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				File file = null;
				synchronized (Master.class) {
					// Waits only while the queue is empty; notifyAll from addNewFile ends the
					// wait.
					if (fileList.isEmpty()) {
						Master.class.wait();
						LOGGER.info("master notifid");
					}
				}
				LOGGER.debug("before get(0):");
				// Reads the head without removing it, so if submission throws the file stays
				// queued and is retried on the next pass.
				file = fileList.get(0);
				LOGGER.debug("after get(0):"+file);
				handleFile(file);
				LOGGER.debug("after handle File:"+file);
				//从列表中去除已处理的文件
				fileList.remove(file);
				LOGGER.debug("after remove file:"+file);
			}catch(Exception e){
				LOGGER.error(e.getMessage(),e);
			}
		}
	}

	/**
	 * 生成一个解析文件的任务
	 * @param file
	 */
	private void handleFile(File file) {
		LOGGER.debug("before sumit task:"+file);
	    ParseWorker worker = new ParseWorker(this,storeManager,factory,file);
		pool.submit(worker);
    LOGGER.info("submit task:"+file);
	}

	/**
	 * 处理完一个文件后的回调，备份文件
	 * @param file
	 * @param status
	 */
	public void finish(File file, Long status) {
			// Comparison uses Long.equals, so a null status throws NullPointerException; any
			// status other than success or error leaves the file in place.
			if (status.equals(ParseResult.STATUS_SUCCESS)) {// 0文件解析成功
				LOGGER.info("parse file successed,move to backup,fileName="+file.getName());
				LOGGER.info("BackupManager.recycle start...");
				BackupManager.recycle(file, true);
				LOGGER.info("BackupManager.recycle end.");
			}else if (status.equals(ParseResult.STATUS_ERROR)) {// 1文件解析失败
				LOGGER.error("parse file failed,move to error,fileName="+file.getName());
				BackupManager.recycle(file, false);
			}else {// 2文件解析成功，但是后续处理失败，这里不处理
				LOGGER.info("parse file success,hold on post handling,fileName="+file.getName());
			}
	}

	public BackupManager getBackupManager() {
		return backupManager;
	}

	public List<Monitor> getMonitorList() {
		return monitorList;
	}

}
