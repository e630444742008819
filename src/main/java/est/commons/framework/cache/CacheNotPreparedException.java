/*
 * Unchecked, message-only exception; Worker turns it into the UNHANDLED task status rather than
 * FAIL.
 */
package est.commons.framework.cache;

public class CacheNotPreparedException extends RuntimeException {

    private static final long serialVersionUID = -6214234818624984617L;

    public CacheNotPreparedException(String msg) {
        super(msg);
    }
}
