/*
 * OkHttp interceptor that rebuilds the form body of requests to URLs accepted by UrlWhitelist,
 * passing each decoded value through RsaUtils.encrypt. Other URLs and non-form bodies go on
 * unchanged.
 */
package com.pribenia.codee.maker.base;

import android.text.TextUtils;

import com.pribenia.codee.maker.a.RsaUtils;
import com.pribenia.codee.maker.a.UrlWhitelist;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Describe：表单参数加密拦截器
 **/
public class FormEncryptInterceptor implements Interceptor
{
	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();

		// 检查URL是否在白名单中
		String url = request.url().toString();
		if (!UrlWhitelist.isWhitelistedUrl(url)) {
			return chain.proceed(request);
		}

		Request.Builder newRequest = request.newBuilder();

		//对表单参数逐个加密，名称或加密结果为空的参数被丢弃
		if (request.body() instanceof FormBody)
		{
			FormBody.Builder newFormBody = new FormBody.Builder();

			FormBody oldFormBody = (FormBody) request.body();
			for (int i = 0; i < oldFormBody.size(); i++)
			{
				// Names and values are URL-decoded first, so encryption sees the raw value, and
				// FormBody.Builder.add encodes the result again.
				String value = URLDecoder.decode(oldFormBody.encodedValue(i));
				String name = URLDecoder.decode(oldFormBody.encodedName(i));
				String encryptedValue = RsaUtils.encrypt(value);
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(encryptedValue))
				{
					// A pair is dropped when the name is empty or encryption returns empty; for
					// example, fields a and b where b's result is empty leave a form with only a.
					newFormBody.add(name.trim(), encryptedValue.trim());
				}
			}
			newRequest.method(request.method(), newFormBody.build());
		}
		return chain.proceed(newRequest.build());
	}
}
