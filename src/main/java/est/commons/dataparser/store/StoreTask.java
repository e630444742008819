/*
 * Pairs a strategy with the result it must store. StoreCenter.getNext produces these, and
 * StoreManager turns them into StoreWorkers.
 */
package est.commons.dataparser.store;

import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.store.strategy.StoreStrategy;

public class StoreTask {
	private StoreStrategy storeStrategy;
	private ParseResult parseResult;

	public StoreTask(StoreStrategy storeStrategy, ParseResult parseResult) {
		this.storeStrategy = storeStrategy;
		this.parseResult = parseResult;
	}

	public StoreStrategy getStoreStrategy() {
		return storeStrategy;
	}

	public ParseResult getParseResult() {
		return parseResult;
	}
}
