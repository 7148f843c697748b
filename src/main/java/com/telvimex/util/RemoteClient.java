package com.telvimex.util;

import com.c.a.o;
import com.c.a.r;
import com.c.a.s;
import com.c.a.t;
import com.c.a.v;
import com.c.a.w;
import com.c.a.x;

import com.telvimex.gj_bus.Bean.HttpParam;

import java.io.IOException;
import java.util.ArrayList;

public class RemoteClient {

	public static String charsetName = "UTF-8";

	public static r euckrTextType = r.a("text/plain; charset=euc-kr");
	public static r utf8TextType = r.a("text/plain; charset=utf-8");
	public static r jpegType = r.a("image/jpg");

	final t client;
	private CommonUtils requestHelper = null;

	public RemoteClient() {
		requestHelper = CommonUtils.getInstance();
		client = new t();
	}

	/**
	 * Returns the body text only when response.d() is true, otherwise null. An IOException from
	 * the call propagates to the caller.
	 */
	public String fetchText(String url) throws IOException {
		v request = new v.a_2().a(url).a();

		x response = client.a(request).a();
		if (response != null) {
			if (response.d()) {
				String ret = response.h().f();
				return ret;
			}
		}

		return null;
	}

	public String postMultipart(String url, ArrayList<HttpParam> multiparts, r partType) throws IOException {
		w body = null;

		// When requestHelper.hasItems is false, no request is sent and null is returned.
		if (requestHelper.hasItems(multiparts)) {
			s multipartBuilder = new s();
			multipartBuilder.a(s.e);

			for (HttpParam mPart : multiparts) {
				AppLog.logDebug("My_OkHttp", "multipartBuilder addPart > name : " + mPart.getName() + " / getCode : " + mPart.getCode());
				// The part name is inserted into the quoted header value as is.
				multipartBuilder.a(o.a("Content-Disposition", "form-data; name=\"" + mPart.getName() + "\""), w.a(partType, mPart.getCode()));
			}

			body = multipartBuilder.a();
		}

		if (body != null) {
			v request = new v.a_2().a(url).a(body).a();

			x response = client.a(request).a();
			if (response != null) {
				if (response.d()) {
					String ret = response.h().f();
					return ret;
				}
			}
		}

		return null;
	}
}
