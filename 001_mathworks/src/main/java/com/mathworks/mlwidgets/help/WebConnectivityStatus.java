/*
 * Answers whether a URL is unreachable by asking a WebReachableStrategy, and caches each URL's
 * answer for one minute. isOffline uses a recent cached answer only when allowSlowCheck is true;
 * otherwise, or when there is no fresh entry, it points the strategy at the URL, queries it and
 * caches the new result. Cache reads and writes are synchronized, but the strategy call itself
 * runs outside the lock.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.DefaultWebReachableStrategy;
import com.mathworks.mlwidgets.html.WebReachableStrategy;

import java.util.HashMap;
import java.util.Map;

public class WebConnectivityStatus {

    private static WebReachableStrategy sWebReachableStrategy = null;
    /**
     * Keyed by the exact URL string; expired entries are replaced on the next check rather than
     * removed.
     */
    private final static Map<String, WebReachableCheck> CACHE = new HashMap<String, WebReachableCheck>();
    
    private WebConnectivityStatus() {}

    public static boolean isOffline(final String aUrl) {
        return isOffline(aUrl, true);
    }
    
    
    private static class WebReachableCheck {
        
        /**
         * 60,000 ms; an entry made at time t is used until t + 59,999 ms.
         */
        private static final long CACHE_EXPIRATION = 1000 * 60; // 1 second * 60 -> 1 minute.
        
        /**
         * Stamped when the object is created, which happens right after the strategy answers.
         */
        private final long iWhen = System.currentTimeMillis();
        private final boolean iResult;
        
        private WebReachableCheck(final boolean aResult) {
            iResult = aResult;
        }
        
        private boolean isRecent() {
            return System.currentTimeMillis() - iWhen < CACHE_EXPIRATION;
        }
        
    }
    
    public static boolean isOffline(final String aUrl, final boolean allowSlowCheck) {
        WebReachableCheck recentCheck = getRecentCheck(aUrl);
        // With allowSlowCheck false the cache is bypassed even when it holds a fresh entry, and
        // the new result overwrites that entry.
        if (!allowSlowCheck || recentCheck == null) {
            final WebReachableStrategy strategy = getWebReachableStrategy();
            // The endpoint must be set before isOffline is called, because the strategy checks
            // whichever endpoint it holds.
            strategy.setEndpoint(aUrl);
            final boolean result = strategy.isOffline();
            cacheResult(aUrl, result);
            return result;
        }
        else {
            return recentCheck.iResult;
        }
    }
    
    private static synchronized WebReachableCheck getRecentCheck(final String aUrl) {
        WebReachableCheck cachedResult = CACHE.get(aUrl);
        if (cachedResult != null && cachedResult.isRecent()) {
            return cachedResult;
        }
        else {
            return null;
        }
    }
    
    private static synchronized void cacheResult(final String aUrl, final boolean result) {
        CACHE.put(aUrl, new WebReachableCheck(result));
    }
    
    public static void setWebReachableStrategy(final WebReachableStrategy strategy) {
        sWebReachableStrategy = strategy;
    }
    
    public static WebReachableStrategy getWebReachableStrategy() {
        if(sWebReachableStrategy == null) {
            // When no strategy has been set, a new default instance is created on every call and
            // is not stored.
            return new DefaultWebReachableStrategy();
        }
        return sWebReachableStrategy;
    }
}
