/*
 * Handles one file from start to finish. The constructor asks the factory for a parser and then,
 * only if one exists, for the parser's store strategy and filters. run parses the file, passes the
 * result through the filters in order, queues it with the StoreManager, and reports the status to
 * master.finish. Each path through run reports to master.finish, including the paths with no
 * parser, a parse error or an exception. Storage itself happens later on another thread, so its
 * outcome is not part of that report.
 */
package est.commons.dataparser.worker;

import est.commons.dataparser.Master;
import est.commons.dataparser.factory.Factory;
import est.commons.dataparser.filter.ResultFilter;
import est.commons.dataparser.parser.ParseResult;
import est.commons.dataparser.parser.Parser;
import est.commons.dataparser.store.StoreManager;
import est.commons.dataparser.store.strategy.StoreStrategy;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ParseWorker implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(ParseWorker.class);
    /**
     * Replaced by the factory's list whenever a parser is found.
     */
    protected List<ResultFilter> rstFilters = new LinkedList<ResultFilter>();
    private Master master;
    private StoreManager storeManager;
    private File file;
    private Parser parser;
    private StoreStrategy storeStrategy;

    public ParseWorker(Master master, StoreManager storeManager, Factory factory, File file) {
        LOGGER.debug("enter ParseWorker constructor:" + file);
        this.master = master;
        this.storeManager = storeManager;
        this.file = file;
        parser = factory.getParser(file);
        // With no parser, the strategy and filters stay unset, and run reports an error at once.
        if (parser != null) {
            parser.setBackupManager(master.getBackupManager());
            storeStrategy = factory.getStoreStrategy(parser);
            rstFilters = factory.getRstFilters(parser);
        }
        LOGGER.debug("ParseWorker constructor:" + file + " parse:" + parser);
    }

    public void run() {
        try {
            LOGGER.debug("enter parseworker.run():" + file + " parse:" + parser);
            if (parser == null) {
                master.finish(file, ParseResult.STATUS_ERROR);
                return;
            }
            ParseResult rst = parser.parse(file);
            // Error results skip the filters and storage. Success and STATUS_HOLDON results
            // continue.
            if (rst.getStatus().equals(ParseResult.STATUS_ERROR)) {
                master.finish(file, rst.getStatus());
                return;
            }
            // Filters may return a different result, so the status reported below comes from the
            // filtered one.
            rst = postHandle(rst);
            // This only queues the result. master.finish runs before any StoreWorker has stored
            // it.
            storeManager.addResult(storeStrategy, rst);
            master.finish(file, rst.getStatus());
            LOGGER.debug("end parseworker.run():" + file + " parse:" + parser);
        }
        catch (Exception e) {
            // A file whose parse, filters or store step fails goes to the error folder.
            LOGGER.error(e.getMessage(), e);
            master.finish(file, ParseResult.STATUS_ERROR);
        }
    }

    private ParseResult postHandle(ParseResult rst) {
        ParseResult temp = rst;
        // Each filter receives the previous filter's output. For example, the list [A, B] yields
        // B.filte(A.filte(rst)).
        for (ResultFilter rf : rstFilters) {
            temp = rf.filte(temp);
        }
        return temp;
    }
}
