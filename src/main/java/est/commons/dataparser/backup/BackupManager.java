/*
 * Moves processed files into a backup or error directory and periodically deletes old files there.
 * Both directories are static, so the most recently constructed manager decides where every
 * recycle call moves files, while start schedules one CleanerService per directory with that
 * instance's keepDays.
 */
package est.commons.dataparser.backup;

import est.commons.utils.CleanerService;
import est.commons.utils.EstFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 备份管理,移除超过时间的文件
 *
 */
public class BackupManager {

	private final static Logger LOGGER = Logger.getLogger(BackupManager.class);
	private static File back;//备份路径
	private static File error;//出错文件路径
	private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(2);
	private int keepDays = 7;//默认保留7天

	public BackupManager(String backPath, String errorPath, int keepDays) {
		back = new File(backPath);
		EstFileUtils.mkdirQuietly(back);
		error = new File(errorPath);
		EstFileUtils.mkdirQuietly(error);
		this.keepDays = keepDays;
	}

	/**
	 * 清扫服务,定时检测，大约1小时1次
	 */
	public void start() {
		// Each cleaner first runs 10 seconds after start, then 3600 seconds after its previous run
		// ends; the two directories have separate tasks on the two-thread scheduler, so neither
		// waits for the other.
		scheduledExecutor.scheduleWithFixedDelay(new CleanerService(back, null, keepDays), 10L, 3600L, TimeUnit.SECONDS);
		scheduledExecutor.scheduleWithFixedDelay(new CleanerService(error, null, keepDays), 10L, 3600L, TimeUnit.SECONDS);
	}

	/**
	 * 备份文件
	 * @param file
	 * @param success
	 */
	public static void recycle(File file, boolean success) {
		if(success){
			LOGGER.info("moveToDir back...");
			moveToDir(file,back);
		}else{
			LOGGER.info("moveToDir error...");
			moveToDir(file,error);
		}
	}

	private static void moveToDir(File file, File dir) {
		try {
			// 先拷贝到目标目录，再删除源文件
			if (file.exists()) {
				LOGGER.info("copy file...");
				// Copying then deleting works even when dir is on another file system; a file of
				// the same name in dir is overwritten, since FileOutputStream truncates it.
				copyFile(file, new File(dir.getAbsolutePath()+"/"+file.getName()), true);
				LOGGER.info("copy finish.");
				boolean isDeleted = false;
				try {
					LOGGER.info("try to delete "+file.getName());
					isDeleted = file.delete();
					if (isDeleted) {
						LOGGER.info("delete "+file.getName()+"successful");
					}
				} catch (Exception ex) {
					LOGGER.info("delete "+file.getName()+" error: "+ex.getMessage());
				}
				// When delete returned false, forceDelete retries and throws IOException if it
				// also fails, which sends control to the fallback below.
				if (!isDeleted) {
					if (file.exists()) {
						LOGGER.info("forceDelete "+file.getName());
						FileUtils.forceDelete(file);
					}
				}
				LOGGER.debug("move file to back path: " + file.getName());
			}
		} catch (IOException e) {
			LOGGER.error("move "+file.getName()+"error:", e);
			try {
				if (file.exists()) {
					// The fallback name gets a millisecond timestamp suffix, e.g. a.txt_123456, so
					// it differs from any copy already in dir; the rename stays in the file's folder.
					File newFile = new File(file.getParentFile(), file.getName()+"_"+new Date().getTime());
					file.renameTo(newFile);
					// The true flag lets commons-io create dir if it is missing.
					FileUtils.moveFileToDirectory(newFile, dir, true);
				}
			} catch (Exception ex) {
				LOGGER.warn("rename and move "+file.getName()+"error2: ", ex);
				// Last resort: the source is deleted outright, whether or not a copy reached dir.
				try {
					if (file.exists()) {
						FileUtils.forceDelete(file);
					}
				} catch (Exception ex1) {
					LOGGER.error("delete "+file.getName()+"error: ", ex1);
				}

			}
		}
	}

	/**
	 * 拷贝文件
	 *
	 * @param sourceFile
	 * @param targetFile
	 * @param preserveFileDate
	 * @throws IOException
	 */
	public static void copyFile(File sourceFile, File targetFile, boolean preserveFileDate) throws IOException {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// Reads up to 512 KB at a time and writes only len bytes, so a short final chunk is
			// copied exactly.
			byte[] b = new byte[1024 * 512];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} finally {
			// Closing in finally runs on success and failure alike; the timestamp is copied after
			// both streams close, even when copying threw.
			if (inBuff != null) {
				inBuff.close();
			}
			if (outBuff != null) {
				outBuff.close();
			}
			if (preserveFileDate) {
				targetFile.setLastModified(sourceFile.lastModified());
			}
		}
	}

}
