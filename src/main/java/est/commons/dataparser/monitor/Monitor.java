/*
 * Watches one directory tree and hands matching files to the Master for parsing. The constructor
 * must run first: init creates the directory if it is absent and sets the interval and the
 * extension. setMaster must then be called before start, because each callback passes files to
 * master.addNewFile. start first sends every matching file that already exists. It then polls the
 * tree on a background thread, and each created or changed file goes through onFileCreate.
 */
package est.commons.dataparser.monitor;

import est.commons.dataparser.Master;
import est.commons.utils.EstFileUtils;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.log4j.Logger;

public class Monitor extends FileAlterationListenerAdaptor {

	private static final Logger LOGGER = Logger.getLogger(Monitor.class);

	private Master master;

	/**
	 * 文件目录
	 */
	private File root;

	/**
	 * 扫描间隔时间(毫秒)
	 */
	private int interval = 3000;
	/**
	 * 文件类型
	 */
	private String fileType = "*";

	public Monitor(String monitorPath, String fileType, int scanIntervalSec) {
		init(monitorPath, fileType, scanIntervalSec);
	}

	public void init(String monitorPath, String fileType, int scanIntervalSec) {
		LOGGER.info("creat transfer services.");
		this.root = new File(monitorPath);
		// 如果监控目录不存在，则创建
		EstFileUtils.mkdirQuietly(root);
		// The argument is in seconds. For example, 5 becomes 5000 ms for the polling period.
		this.interval = 1000 * scanIntervalSec;
		this.fileType = fileType;
		LOGGER.info("Monitor configs:");
		LOGGER.info("root: " + root.getAbsolutePath());
		LOGGER.info("scan.interval: " + interval);
		LOGGER.info("scan.fileType: " + fileType);
	}

	public void setMaster(Master master) {
		this.master = master;
	}

	/**
	 * A null file is ignored rather than passed on.
	 */
	public void getNewFile(File file) {
		if (file != null) {
			master.addNewFile(file);
		}
	}

	/**
	 * 启动transfer服务
	 */
	public void start() {
		LOGGER.info("service started, transfer all existing files.");
		startFirstTime();

		LOGGER.info("Starting file monitoring thread");
		startFileMonitoring();
	}

	/**
	 * 对监控目录下的所有该类型文件进行第一次全量传输
	 */
	@SuppressWarnings("unchecked")
	private void startFirstTime() {
		// The type is passed as an extension without its dot, and true makes the search include
		// all subdirectories.
		final Collection<File> fileList = FileUtils.listFiles(root,
				new String[] { getMonitorFileType() }, true);
		for (File file : fileList) {
			onFileCreate(file);
		}
	}

	/**
	 * 启动文件监听
	 */
	private void startFileMonitoring() {
		// file listener
		IOFileFilter iofilter = FileFilterUtils.or(
				FileFilterUtils.directoryFileFilter(),
				new SuffixFileFilter(getMonitorFileType()));

		FileAlterationObserver observer = new FileAlterationObserver(root,
				iofilter);
		observer.addListener(this);

		// create and start a file monitor
		FileAlterationMonitor monitor = new FileAlterationMonitor(interval);
		monitor.addObserver(observer);
		try {
			monitor.start();
		} catch (Exception e) {
			// A failure here is only logged. The initial pass has already run, but no later
			// changes will be picked up.
			LOGGER.error("Starting file monitoring thread fail. exception ["
					+ e.getMessage() + "]");
		}
	}

	/**
	 * 当已存在文件内容发生修改时调用此回调函数 因为文件更新，也会对此文件进行再次传输，所以直接调用onFileCreate()
	 */
	@Override
	public void onFileChange(File file) {
		// A modified file is treated as new, so it is parsed and stored again.
		onFileCreate(file);
	}

	/**
	 * 当在监控目录下面生成一个文件时，会主动触发此回调函数
	 */
	@Override
	public void onFileCreate(File file) {
		// Empty files are only logged. They still go to the master.
		if (file.length() == 0) {
			LOGGER.info(file.getName() + "长度为0。");
		}
		try {
			// This skips directories and files deleted between the poll and this callback. Errors
			// from the master are logged so that the polling thread keeps running.
			if (file.isDirectory() || !file.exists()) {
				LOGGER.info(file.getName() + "为目录或文件不存在。");
				return;
			}
			master.addNewFile(file);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		}
	}

	private String getMonitorFileType() {
		return this.fileType;
	}
}
