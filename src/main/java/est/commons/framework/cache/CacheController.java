/*
 * Contract for building a cache and later resetting it.
 */
package est.commons.framework.cache;

public interface CacheController {

    /**
     * 初始化缓存
     */
    void initCache();

    /**
     * 重置缓存
     */
    void resetCache();
}
