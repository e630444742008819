/*
 * Saves parsed objects, either one at a time or as a list.
 */
package est.commons.dataparser.store.strategy;

import java.util.List;

public interface StoreStrategy {
    void store(Object rst);

    void store(List<Object> rsts);
}
