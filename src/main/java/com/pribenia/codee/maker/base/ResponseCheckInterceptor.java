/*
 * Checks successful responses from whitelisted URLs. The body is read as JSON, and when its code
 * is 200 the data string is signed with SignUtils.sign and compared with objKey. A match returns a
 * copy whose JSON gains an obj field parsed from data, while a mismatch replaces the body with a
 * code -1 failure message. Any other case returns the original response, including non-200 codes,
 * parse errors and empty bodies.
 */
package com.pribenia.codee.maker.base;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import com.pribenia.codee.maker.a.SignUtils;
import com.pribenia.codee.maker.a.UrlWhitelist;

/**
 * @Describe：响应验签拦截器
 **/
public class ResponseCheckInterceptor implements Interceptor
{

	@NonNull
	@Override
	public Response intercept(@NonNull Chain chain) throws IOException
	{

		Request request = chain.request();

		// 检查URL是否在白名单中
		HttpUrl requestUrl = request.url();
		// The request is always sent; the whitelist only decides whether the reply is inspected.
		Response response = chain.proceed(request);
		if (UrlWhitelist.isWhitelistedUrl(requestUrl.toString()))
		{
			if (response.isSuccessful())
			{
				//将ResponseBody转换成string
				ResponseBody responseBody = response.body();
				JSONObject jsonObject = null;
				if (responseBody != null)
				{
					try
					{
						//获取响应的source
						BufferedSource source = responseBody.source();
						// Buffers the whole body, and reading a clone leaves the buffered bytes in
						// place for whoever consumes the original response.
						source.request(Long.MAX_VALUE);
						//获取缓冲区
						Buffer buffer = source.getBuffer();
						//克隆缓冲区
						Buffer clone = buffer.clone();
						//获取content-type
						MediaType contentType = responseBody.contentType();
						Charset charset = StandardCharsets.UTF_8;
						if (contentType != null)
						{
							// Uses the charset from Content-Type when one is given, otherwise
							// UTF-8.
							charset = contentType.charset(charset);
						}
						String result = clone.readString(charset);

						try
						{
							jsonObject = new JSONObject(result);
							if (jsonObject.optInt("code") == 200)
							{
								String data = jsonObject.optString("data");
								// The signature is computed over the raw data string, so objKey
								// must equal SignUtils.sign of exactly that text; if data is not a
								// JSON object, the parse below throws and the original response is
								// returned.
								String newSign = SignUtils.sign(data);
								//进行验签
								if (TextUtils.equals(jsonObject.optString("objKey"), newSign))
								{
									// 将data字段的JSON内容放入obj
									jsonObject.put("obj", new JSONObject(data));
									ResponseBody newResponseBody = ResponseBody.create(contentType, jsonObject.toString());
									Response newResponse = response.newBuilder().body(newResponseBody).build();
									return newResponse;
								}
								else
								{
									Log.d("testXX", "=================登录失败，请检查您的账号信息！==================");
									// The replacement keeps the original status and headers and
									// swaps only the body.
									JSONObject failJsonObject = new JSONObject();
									failJsonObject.put("code", -1);
									failJsonObject.put("msg", "登录失败，请检查您的账号信息！");
									ResponseBody failBody = ResponseBody.create(contentType, failJsonObject.toString());
									Response failResponse = response.newBuilder().body(failBody).build();
									return failResponse;
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Log.i("ResponseInterceptor", "onHttpResultResponse: 响应体为空");
				}
			}
		}
		return response;
	}
}
