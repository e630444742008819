/*
 * Deletes files older than a set number of days below one or more root directories, optionally
 * only files with one extension. run uses rootList when it has entries and otherwise the single
 * root, and calls clean on each. clean lists files recursively through Commons IO, compares each
 * modification time with a cutoff, and deletes the older ones quietly. Any exception is printed
 * and logged inside clean, so one failing root does not stop the remaining roots.
 */
package est.commons.utils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class CleanerService implements Runnable {
	public static final Logger LOGGER = Logger.getLogger(CleanerService.class);
	// 根目录
	private File root;
	/**
	 * When this list has entries it takes precedence over root in run.
	 */
	private List<File> rootList;
	// 清理所有文件，为"*"表示
	private String fileType;
	// 保存文件时间，单位：天
	private int maxDay;

	public CleanerService(File root, String fileType, int maxDay) {
		this.root = root;
		this.fileType = fileType;
		this.maxDay = maxDay;
	}

	public CleanerService(List<File> rootList, String fileType, int maxDay) {
		this.rootList = rootList;
		this.fileType = fileType;
		this.maxDay = maxDay;
	}

	/**
	 * 清理文件
	 */
	public void run() {
		// The single root is used only when rootList is null or empty.
		if (EmptyUtils.isEmpty(rootList)) {
			clean(root);
		} else {
			for (File oneRoot : rootList)
				clean(oneRoot);
		}
	}

	public void clean(File root) {
		try {
			String[] types = null;
			// Null, empty or "*" leaves types null, which FileUtils.listFiles treats as matching
			// every file; otherwise fileType is passed as an extension such as "log".
			if (fileType != null && !fileType.equals("") && !fileType.equals("*")) {
				types = new String[] { fileType };
			}
			Collection<File> fileList = FileUtils.listFiles(root, types, true);
			// The 1000L makes the product a long, e.g. maxDay 7 gives 604,800,000 ms before now;
			// in int arithmetic maxDay 25 would already overflow.
			long time = System.currentTimeMillis() - maxDay * 1000L * 60 * 60 * 24;
			for (File file : fileList) {
				if (file.isDirectory()) {
					continue;
				}
				// Only files strictly older than the cutoff are deleted; a file modified exactly
				// at the cutoff stays.
				if (file.lastModified() < time) {
					FileUtils.deleteQuietly(file);
					LOGGER.info("delete file: " + file.getAbsolutePath());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LOGGER.error(ex.getMessage());
		}
	}

	public File getRoot() {
		return root;
	}

	public void setRoot(File root) {
		this.root = root;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getMaxDay() {
		return maxDay;
	}

	public void setMaxDay(int maxDay) {
		this.maxDay = maxDay;
	}

}
