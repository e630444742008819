/*
 * ParseWorker threads fill this store through StoreManager.addResult, and the StoreManager loop
 * drains it with getNext. Strategies are map keys, so results share a queue or merged batch only
 * when their strategies are equal. A key is removed as soon as its pending work is taken. This
 * keeps empty true exactly when nothing is left.
 */
package est.commons.dataparser.store;

import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.store.strategy.StoreStrategy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Queues results per strategy. Batch results for one strategy are merged into a single result,
 * while single results are kept in arrival order. Parse workers add while the store manager takes,
 * so the public methods are synchronized.
 */
public class StoreCenter {
	private Map<StoreStrategy, List<ParseResult>> singleStoreMap = new HashMap<StoreStrategy, List<ParseResult>>();
	private Map<StoreStrategy, ParseResult> batchStoreMap = new HashMap<StoreStrategy, ParseResult>();

	public synchronized void add(StoreStrategy storeStrategy, ParseResult rst) {
		// STORE_DEFAULT and any other non-single type go to the batch map.
		if (rst.getStoreType().equals(ParseResult.STORE_SINGLE)) {
			addToSingle(storeStrategy, rst);
		}
		else {
			addToBatch(storeStrategy, rst);
		}
	}

	private void addToBatch(StoreStrategy storeStrategy, ParseResult rst) {
		// The first result for a strategy becomes the accumulator, and later ones are appended
		// into its list. For example, results with 3 objects and then 2 objects become one task
		// with 5 objects, and the first result object is changed.
		if (batchStoreMap.containsKey(storeStrategy)) {
			batchStoreMap.put(storeStrategy, batchStoreMap.get(storeStrategy)
					.combinResult(rst));
		}
		else {
			batchStoreMap.put(storeStrategy, rst);
		}
	}

	private void addToSingle(StoreStrategy storeStrategy, ParseResult rst) {
		if (!singleStoreMap.containsKey(storeStrategy)) {
			singleStoreMap.put(storeStrategy,
					new LinkedList<ParseResult>());
		}
		singleStoreMap.get(storeStrategy).add(rst);
	}

	public synchronized boolean empty() {
		return singleStoreMap.isEmpty() && batchStoreMap.isEmpty();
	}

	/**
	 * Batch work goes first, so single results wait while any batch is pending.
	 */
	public synchronized StoreTask getNext() {
		StoreTask task = getBatchNext();
		if (task == null) {
			task = getSingleNext();
		}
		return task;
	}

	private StoreTask getSingleNext() {
		StoreTask task = null;
		// HashMap order decides which strategy is served. Within one strategy, results leave in
		// the order they were added.
		for (Map.Entry<StoreStrategy, List<ParseResult>> e : singleStoreMap
				.entrySet()) {
			if (!e.getValue().isEmpty()) {
				task = new StoreTask(e.getKey(), e.getValue().get(0));
				e.getValue().remove(0);
				break;
			}
		}

		// Dropping a drained list keeps empty accurate and stops the map from growing.
		if (task != null
				&& singleStoreMap.get(task.getStoreStrategy()).isEmpty()) {
			singleStoreMap.remove(task.getStoreStrategy());
		}
		return task;
	}

	private StoreTask getBatchNext() {
		StoreTask task = null;
		Iterator<Map.Entry<StoreStrategy, ParseResult>> iterator = batchStoreMap.entrySet().iterator();
		// Takes one arbitrary strategy's whole merged batch and removes it. The next batch for
		// that strategy starts a new accumulator.
		if (iterator.hasNext()) {
			Map.Entry<StoreStrategy, ParseResult> e = iterator.next();
			task = new StoreTask(e.getKey(), e.getValue());
		}
		if (task != null) {
			batchStoreMap.remove(task.getStoreStrategy());
		}
		return task;
	}
}
