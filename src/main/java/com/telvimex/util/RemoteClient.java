/*
 * Sends blocking HTTP requests through one OkHttpClient and returns the response body as text.
 * fetchText issues a GET, and postMultipart posts a form built from HttpParam pairs. Both close
 * the body of an unsuccessful response and return null, and both let IOException reach the caller.
 */
package com.telvimex.util;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import com.telvimex.gj_bus.Bean.HttpParam;

import java.io.IOException;
import java.util.ArrayList;

public class RemoteClient {

	public static String charsetName = "UTF-8";

	/**
	 * Ready-made media types a caller can pass as partType.
	 */
	public static MediaType euckrTextType = MediaType.parse("text/plain; charset=euc-kr");
	public static MediaType utf8TextType = MediaType.parse("text/plain; charset=utf-8");
	public static MediaType jpegType = MediaType.parse("image/jpg");

	final OkHttpClient client;
	private CommonUtils utils = null;

	public RemoteClient() {
		utils = CommonUtils.getInstance();
		client = new OkHttpClient();
	}

	/**
	 * Returns the body text only when the response is successful, otherwise null. An IOException from
	 * the call propagates to the caller.
	 */
	public String fetchText(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();

		Response response = client.newCall(request).execute();
		if (response != null) {
			if (response.isSuccessful()) {
				return response.body().string();
			}
			response.body().close();
		}

		return null;
	}

	/**
	 * Each HttpParam becomes one form-data part named by getName, with getCode as its body typed
	 * by partType; the name is quoted into the Content-Disposition header as given. Example: a
	 * param named id with code 7 becomes a part with header form-data; name="id" and body 7.
	 */
	public String postMultipart(String url, ArrayList<HttpParam> multiparts, MediaType partType) throws IOException {
		RequestBody body = null;

		// When utils.hasItems is false, no request is sent and null is returned.
		if (utils.hasItems(multiparts)) {
			MultipartBuilder multipartBuilder = new MultipartBuilder();
			multipartBuilder.type(MultipartBuilder.FORM);

			for (HttpParam mPart : multiparts) {
				AppLog.logDebug("My_OkHttp", "multipartBuilder addPart > name : " + mPart.getName() + " / getCode : " + mPart.getCode());
				multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + mPart.getName() + "\""), RequestBody.create(partType, mPart.getCode()));
			}

			body = multipartBuilder.build();
		}

		if (body != null) {
			Request request = new Request.Builder().url(url).post(body).build();

			Response response = client.newCall(request).execute();
			if (response != null) {
				if (response.isSuccessful()) {
					return response.body().string();
				}
				// Closing releases the connection of a response whose body is not read.
				response.body().close();
			}
		}

		return null;
	}
}
