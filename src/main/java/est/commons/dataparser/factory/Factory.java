/*
 * Maps each file to the parser that should read it, and each parser to the store strategy and the
 * ordered result filters used after parsing.
 */
package est.commons.dataparser.factory;

import est.commons.dataparser.filter.ResultFilter;
import est.commons.dataparser.parser.Parser;
import est.commons.dataparser.store.strategy.StoreStrategy;

import java.io.File;
import java.util.List;

public interface Factory {
	Parser getParser(File file);

	StoreStrategy getStoreStrategy(Parser parser);

	List<ResultFilter> getRstFilters(Parser parser);
}
