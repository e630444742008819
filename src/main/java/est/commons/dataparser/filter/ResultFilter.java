/*
 * Base for post-parse steps that take a result and return the one to keep, which may be a
 * replacement.
 */
package est.commons.dataparser.filter;

import est.commons.dataparser.parser.ParseResult;

public abstract class ResultFilter {
	public ParseResult filte(ParseResult rst) {
		return doFilte(rst);
	}

	public abstract ParseResult doFilte(ParseResult rst);
}
