/*
 * Template for file parsers: parse wraps the subclass's doParse. A null file or a null return
 * becomes an error result, so callers always receive a non-null result.
 */
package est.commons.dataparser.parser;

import est.commons.dataparser.backup.BackupManager;

import java.io.File;

public abstract class Parser {
	/**
	 * Set by ParseWorker from the master before parse runs. It is available to subclasses.
	 */
	protected BackupManager backup;

	public void setBackupManager(BackupManager backup) {
		this.backup = backup;
	}

	public ParseResult parse(File file) {
		ParseResult rst = null;

		if (file == null) {
			return getFailRst();
		}

		rst = doParse(file);

		if (rst == null) {
			return getFailRst();
		}

		return rst;
	}

	/**
	 * A fresh result with STATUS_ERROR and an empty list.
	 */
	private ParseResult getFailRst() {
		ParseResult rst = new ParseResult();
		rst.setStatus(ParseResult.STATUS_ERROR);
		return rst;
	}

	public abstract ParseResult doParse(File file);
}
