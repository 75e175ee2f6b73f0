// Stand-in for RxHttp (rxhttp), which no registry here serves: how answers are cached.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Ask the network; when it fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
