// Stand-in for RxHttp (rxhttp), which no registry here serves: requests made through the OkHttp
// client the app builds (RxHttpInit), relative paths resolved against the app's server setting,
// answers parsed with Gson and handed on as RxJava Observables that run on the io scheduler.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public class RxHttp {

    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static String defaultDomain = "";
    static boolean debug;

    public static void init(OkHttpClient client) {
        okHttpClient = client;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    /** The server that relative paths such as "api/..." are sent to. */
    public static void setDefaultDomain(String domain) {
        defaultDomain = domain;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(resolve(url));
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(resolve(url));
    }

    static OkHttpClient client() {
        return okHttpClient;
    }

    private static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String domain = defaultDomain.endsWith("/") ? defaultDomain : defaultDomain + "/";
        return domain + (url.startsWith("/") ? url.substring(1) : url);
    }
}
