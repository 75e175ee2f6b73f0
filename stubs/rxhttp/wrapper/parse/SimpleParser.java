// Stand-in for RxHttp (rxhttp), which no registry here serves: parses a JSON body with Gson into
// the given type, or into the type argument of a subclass (class P extends SimpleParser<Model>).
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SimpleParser<T> implements Parser<T> {

    private static final Gson GSON = new Gson();
    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + response.request().url());
            }
            T value = GSON.fromJson(body.string(), type);
            if (value == null) {
                throw new IOException("empty response " + response.request().url());
            }
            return value;
        }
    }
}
