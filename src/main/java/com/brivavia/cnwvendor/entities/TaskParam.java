/*
 * Bundles the inputs for one background request: a URL or web service URL, the HTTP method, a
 * screen identifier, a class, query parameters, an optional body object and credentials. Each
 * constructor fills a different subset of fields. The fields it leaves unset keep Java defaults,
 * so the method is GET and the authorization and login flags are false unless changed.
 */
package com.brivavia.cnwvendor.entities;

import java.util.Map;

public class TaskParam {

	public static final int LOGIN_SCREEN = 0;
	public static final int SHIPMENTS_SCREEN = 1;
	public static final int SHIPMENT_SCREEN = 2;
	public static final int TRACKING_SCREEN = 3;
	public static final int WATCH_SCREEN = 4;
	public static final int ACTIVE_SCREEN = 5;
	public static final int ADD_WATCH_SCREEN = 6;
	public static final int SPLASH_SCREEN = 7;

	public static final int HTTP_METHOD_GET = 1;
	public static final int HTTP_METHOD_POST = 2;

	/**
	 * GET is the default under every constructor, since none of them sets this field.
	 */
	public int httpMethodType = HTTP_METHOD_GET;
	public boolean authorizationNeeded = false;
	public boolean loginCall = false;
	public String webServiceURL;
	public int screen;

	public String url;
	public Class<?> cl;
	public boolean mutipleEntities;
	public Map<String, String> params;

	public Object postEntity;

	public String userName;
	public String password;

	public TaskParam() {
	}

	public TaskParam(String webServiceURL, int screen) {

		this.webServiceURL = webServiceURL;
		this.screen = screen;
	}

	public TaskParam(String url, Class<?> cl, Map<String, String> params) {
		this.url = url;
		this.cl = cl;
		this.params = params;
	}

	public TaskParam(String url, Class<?> cl, Map<String, String> params, String userName, String password) {
		this.url = url;
		this.cl = cl;
		this.params = params;
		this.userName = userName;
		this.password = password;
	}
}
