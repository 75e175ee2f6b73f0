// Stand-in for RxHttp (rxhttp), which no registry here serves: a POST of form values.
package rxhttp.wrapper.param;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import rxhttp.RxHttpPlugins;

public class RxHttpFormParam extends BaseRxHttp {

    private final String url;
    private final List<String[]> params = new ArrayList<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        params.add(new String[]{key, value == null ? "" : String.valueOf(value)});
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (String[] param : params) {
            body.add(param[0], param[1]);
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    @Override
    protected String cacheKey() {
        return RxHttpPlugins.cacheKey(url, params);
    }
}
