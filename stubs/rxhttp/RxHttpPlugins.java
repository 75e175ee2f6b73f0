// Stand-in for RxHttp (rxhttp), which no registry here serves: the answer cache. Successful answers
// are kept in a folder, keyed by url and parameters (less the excluded keys); when the network
// fails, the kept answer is given instead.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {

    private static File cacheDir;
    private static long maxSize;
    private static final Set<String> excludeKeys = new HashSet<>();

    public static void setCache(File directory, long maxSize, CacheMode mode) {
        cacheDir = directory;
        RxHttpPlugins.maxSize = maxSize;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeKeys.addAll(Arrays.asList(keys));
    }

    public static String cacheKey(String url, List<String[]> params) {
        StringBuilder key = new StringBuilder(url);
        for (String[] param : params) {
            if (!excludeKeys.contains(param[0])) {
                key.append('&').append(param[0]).append('=').append(param[1]);
            }
        }
        return Integer.toHexString(key.toString().hashCode());
    }

    /** Keeps a successful answer and gives back a response that can still be read. */
    public static Response cache(String key, Response response) throws IOException {
        if (cacheDir == null || !response.isSuccessful() || response.body() == null) {
            return response;
        }
        MediaType type = response.body().contentType();
        byte[] bytes = response.body().bytes();
        if (bytes.length <= maxSize && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
            Files.write(new File(cacheDir, key).toPath(), bytes);
        }
        return response.newBuilder().body(ResponseBody.create(bytes, type)).build();
    }

    public static Response cached(String key, Request request) throws IOException {
        File file = cacheDir == null ? null : new File(cacheDir, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("cache")
                .body(ResponseBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
    }
}
