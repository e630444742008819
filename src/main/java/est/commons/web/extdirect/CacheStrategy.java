/*
 * Holds whether results may be cached and a timeout. NOW starts as the very DEFAULT object, so
 * setters called through NOW also change every method still using DEFAULT.
 */
package est.commons.web.extdirect;

public class CacheStrategy {
	public static final CacheStrategy DEFAULT = new CacheStrategy(false, 10);
	public static CacheStrategy NOW = DEFAULT;
	private boolean cachable;
	private int timeout;

	public CacheStrategy(boolean cache, int timeout) {
		this.cachable = cache;
		this.timeout = timeout;
	}

	public boolean isCachable() {
		return cachable;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}

}
