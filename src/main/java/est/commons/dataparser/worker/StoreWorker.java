/*
 * Runs on the StoreManager pool and writes one queued result through its strategy.
 */
package est.commons.dataparser.worker;

import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.store.strategy.StoreStrategy;

import org.apache.log4j.Logger;

public class StoreWorker implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(StoreWorker.class);
	private StoreStrategy strategy;
	private ParseResult rst;
	
	public StoreWorker(StoreStrategy strategy,
			ParseResult rst) {
		this.strategy = strategy;
		this.rst = rst;
	}

	public void run() {
		try {
			// Single results are stored object by object. Any other type is stored in one call
			// with the whole list, which may be a batch merged from several files.
			if (rst.getStoreType().equals(ParseResult.STORE_SINGLE)) {
				for (Object bean : rst.getRstList()) {
					strategy.store(bean);
				}
			}
			else {
				strategy.store(rst.getRstList());
			}
			LOGGER.debug("store finished!");
		}
		catch (Exception e) {
			// Storage failures are only logged. The result is dropped and nothing is retried.
			LOGGER.error(e.getMessage(), e);
		}
	}

}
