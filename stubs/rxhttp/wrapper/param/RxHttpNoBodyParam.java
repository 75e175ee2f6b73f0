// Stand-in for RxHttp (rxhttp), which no registry here serves: a GET of a url.
package rxhttp.wrapper.param;

import java.util.Collections;

import okhttp3.Request;
import rxhttp.RxHttpPlugins;

public class RxHttpNoBodyParam extends BaseRxHttp {

    private final String url;

    RxHttpNoBodyParam(String url) {
        this.url = url;
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }

    @Override
    protected String cacheKey() {
        return RxHttpPlugins.cacheKey(url, Collections.emptyList());
    }
}
