// Stand-in for RxHttp (rxhttp), which no registry here serves: runs a request and parses the answer.
package rxhttp.wrapper.param;

import android.util.Log;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public abstract class BaseRxHttp {

    protected abstract Request buildRequest();

    /** The request's identity for the cache: its url and its parameters less the excluded keys. */
    protected abstract String cacheKey();

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<>(type));
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> parser.onParse(execute())).subscribeOn(Schedulers.io());
    }

    private Response execute() throws IOException {
        Request request = buildRequest();
        if (RxHttp.debug) {
            Log.d("RxHttp", request.method() + " " + request.url());
        }
        try {
            Response response = RxHttp.client().newCall(request).execute();
            return RxHttpPlugins.cache(cacheKey(), response);
        } catch (IOException e) {
            Response cached = RxHttpPlugins.cached(cacheKey(), request);
            if (cached == null) {
                throw e;
            }
            return cached;
        }
    }
}
