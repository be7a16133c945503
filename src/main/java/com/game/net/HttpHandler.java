/*
 * Runs one HTTP GET or POST per task in the background and hands the status code, status line and
 * body bytes to an HttpHandlerListener. A caller sets up the task with setRequest, optional
 * headers, form parameters or raw post data, gzip and a CacheType, then calls execute.
 * doInBackground reads those fields and first checks an on-disk cache keyed by a time-stamped URL.
 * Otherwise it sends the request through one process-wide HttpClient, with up to three attempts.
 * The client, the proxy setting on its params, the user-agent string, the context and the
 * phone-state listener are static and shared by all handlers, while URL, method, headers and cache
 * choice belong to one instance.
 */
package com.game.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Registers itself as a ConnectionListener in the constructor. Each instance describes one
 * request, and its fields must be set before execute because doInBackground reads them on the
 * worker thread.
 */
@SuppressLint("SimpleDateFormat")
public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object> implements ConnectionListener {

	/**
	 * 连接超时
	 */
	private static final int CONNECT_TIMEOUT = 30000;

	/**
	 * 重连次数,最大3次
	 */
	private static final int NUM_RETRY = 3;

	/**
	 * Holds the URL after setRequest has trimmed it and removed line breaks; while it is null,
	 * doInBackground throws.
	 */
	private String URL;
	/**
	 * Name of an HttpRequestType constant, turned back into the enum with valueOf on each attempt.
	 */
	private String METHOD;
	/**
	 * Raw POST body, sent only when no form parameters were added.
	 */
	private byte[] POST_DATA;
	/**
	 * Built lazily by getHttpClient and dropped by resetHttpClient.
	 */
	private static HttpClient mHttpClient;

	/**
	 * CacheType name, null until setCache is called.
	 */
	private String CACHE_TYPE;
	/**
	 * True for every cache type except NOCACHE.
	 */
	private boolean USE_CACHE;
	/**
	 * Static, so it holds the context passed to the most recently constructed handler.
	 */
	private static Context mContext;
	/**
	 * Null when caching is off or the cache folder could not be made; the read and write steps
	 * check it.
	 */
	private HttpDataCache mCache;
	/**
	 * Set by onCancelled; it only suppresses the final network reply, not a cache hit or the
	 * no-network reply.
	 */
	private boolean bCancelled = false;

	private boolean USE_GZIP = true;

	/**
	 * Extra headers for one request; replaced wholesale by setHeader(HashMap) and cleared after
	 * each request.
	 */
	private HashMap<String, String> headerMap = new HashMap<String, String>();

	/**
	 * Registered once per process, by the first handler constructed.
	 */
	private static PhoneStateListener mPhoneStateListener;

	private ConnectedReceiver mConnectedReceiver;
	private ConnectivityManager mConnMgr;
	/**
	 * Sent as a header only when non-null; the constructor resets it to null.
	 */
	private String mMapbarSpace;

	private TelephonyManager telMgr;

	/**
	 * Shared formatters; formatCacheUrl clones them before each use because SimpleDateFormat is
	 * not thread-safe.
	 */
	private static SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat mHourFormat = new SimpleDateFormat("yyyyMMddHH");

	/**
	 * Built by the first getUserAgentString call and reused by all handlers.
	 */
	private static StringBuffer MAPBAR_USER_AGENT = null;

	/**
	 * Form fields; the map is created on the first addPostParameter call.
	 */
	private HashMap<String, String> hmPostParam;

	public static HashMap<String, String> ipCache = new HashMap<String, String>();

	/**
	 * Chooses how formatCacheUrl stamps the cache key. Hourly types add yyyyMMddHH and daily types
	 * add yyyyMMdd, so a stored body stops matching once the hour or day changes. NOCACHE turns
	 * caching off, and the MANUAL_ types are written only through saveCache.
	 */
	public static enum CacheType {
		ONE_HOUR,

		ONE_DAY,

		TODAY,

		NOCACHE,
		
		MANUAL_CACHE_HOUR,
		
		MANUAL_CACHE_DAY
	}

	public static enum HttpRequestType {
		GET, POST
	}

	/**
	 * Receives each outcome; when it is null, a cache hit or missing network does not end the task
	 * early.
	 */
	private HttpHandlerListener httpHandlerListener;

	/**
	 * Routes both layered and plain socket creation through a TLS context that uses the default
	 * key and trust managers. Layered sockets are checked against the host name, as the base
	 * factory does.
	 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {

		/**
		 * Both socket overrides take their sockets from this context.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			// The superclass needs a trust store; getHttpClient passes an empty one.
			super(truststore);
			// Default trust managers: server certificates are checked against the platform trust store
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
			// Throws an IOException when the certificate does not match host, so no socket is
			// returned.
			getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	}

	/**
	 * Uses double-checked creation under the class lock so concurrent tasks build the client once.
	 * Later calls return the same instance until resetHttpClient clears it.
	 */
	private static HttpClient getHttpClient() {
		if (mHttpClient == null) {
			synchronized (HttpHandler.class) {
				if (mHttpClient == null) {
					HttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, "UTF-8");
					// Uses the Expect: 100-continue handshake before request bodies are sent.
					HttpProtocolParams.setUseExpectContinue(params, true);
					// Waits at most 1000 ms for a pooled connection before failing.
					ConnManagerParams.setTimeout(params, 1000);
					// Uses 30000 ms both for connecting and for each socket read.
					HttpConnectionParams.setConnectionTimeout(params,
							CONNECT_TIMEOUT);
					HttpConnectionParams.setSoTimeout(params, CONNECT_TIMEOUT);

					SchemeRegistry schReg = new SchemeRegistry();
					schReg.register(new Scheme("http", PlainSocketFactory
							.getSocketFactory(), 80));

					try {
						KeyStore trustStore = KeyStore.getInstance(KeyStore
								.getDefaultType());
						// A KeyStore must be loaded before use; a null stream creates it empty.
						trustStore.load(null, null);
						SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
						schReg.register(new Scheme("https", sf, 443));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A thread-safe manager lets the one client serve several tasks at once.
					ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
							params, schReg);
					mHttpClient = new DefaultHttpClient(conMgr, params);
				}
			}
		}

		return mHttpClient;
	}

	/**
	 * Adds this handler to the shared ConnectedReceiver so onReceive gets connectivity broadcasts,
	 * and keeps the ConnectivityManager that doInBackground uses to check for a network.
	 */
	public HttpHandler(String taskName, Context context) {
		super(taskName);

		mContext = context;
		mConnectedReceiver = ConnectedReceiver.getInstance(context);
		mConnMgr = mConnectedReceiver.getConnectivityManager();
		mConnectedReceiver.addListener(this);
		mMapbarSpace = null;

		telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only the first handler registers the static signal-strength listener, which does nothing
		// beyond calling super.
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new PhoneStateListener() {

				@Override
				public void onSignalStrengthsChanged(
						SignalStrength signalStrength) {
					super.onSignalStrengthsChanged(signalStrength);
				}
			};

			telMgr.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	/**
	 * 取消请求
	 */
	@Override
	protected void onCancelled() {
		// The flag is read at the end of doInBackground, which may still be running on the worker
		// thread.
		bCancelled = true;
		super.onCancelled();
	}

	/**
	 * Ignores params and works from fields. It reports either a cached body as 200, a 503 when
	 * there is no network, or one network result after up to NUM_RETRY attempts. It always returns
	 * null, because results go only to the listener.
	 */
	@Override
	public Object doInBackground(Object... params) {

		if (URL == null || METHOD == null) {
			throw new NullPointerException(
					"Must call HttpHandler.setRequest(String url, HttpRequestType requestType). url="
							+ URL + "; HttpRequestType=" + METHOD);
		}

		HttpClient client = null;
		HttpUriRequest reqRequest = null;
		HttpResponse resResponse = null;
		byte[] bResponse = null;
		int nStatusCode;
		String sStatusLine;
		int contentLength = 0;
		boolean bGzip = false;
		// The key is computed once, so the lookup and the later save use the same key even if the
		// hour changes during the request.
		String cacheUrl = formatCacheUrl(URL);

		if (USE_CACHE && mCache != null) {
			bResponse = (byte[]) mCache.loadData(cacheUrl);
			// A cache hit ends the task only when a listener exists and the body is non-empty;
			// otherwise the request goes to the network.
			if (httpHandlerListener != null && bResponse != null
					&& bResponse.length > 0) {
				httpHandlerListener.onResponse(200, "Http catch 200 OK.",
						bResponse);
				return null;
			}
		}

		NetworkInfo networkInfo = this.mConnMgr.getActiveNetworkInfo();
		if (networkInfo == null && httpHandlerListener != null) {
			httpHandlerListener.onResponse(503, "Network Close", null);
			return null;
		}

		// Any pass that does not continue reaches the return below, so a success ends the loop at
		// once and at most three requests are sent.
		for (int attempt = 0; attempt < NUM_RETRY; attempt++) {

			client = getHttpClient();
			reqRequest = null;
			resResponse = null;
			bResponse = null;

			switch (HttpRequestType.valueOf(METHOD)) {
			case GET:
				reqRequest = new HttpGet(URL);
				break;
			case POST:
				reqRequest = new HttpPost(URL);
				break;
			}

			// The proxy is set on the shared client's params, so it also applies to other tasks
			// using the client.
			setProxy(client, networkInfo);

			setParameter((HttpRequestBase) reqRequest);

			InputStream isIn = null;
			ByteArrayOutputStream baos = null;

			SimpleDateFormat sDate = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss:SSS");

			try {
				long b = System.currentTimeMillis();
				sDate.format(new Date(b));

				resResponse = client.execute(reqRequest);
				nStatusCode = resResponse.getStatusLine().getStatusCode();
				sStatusLine = resResponse.getStatusLine().toString();

				// A non-200 status on attempts 0 and 1 aborts and retries. On attempt 2 the body
				// is read and delivered with whatever status came back, so a 404 on all three
				// tries reaches the listener as 404.
				if (nStatusCode != HttpStatus.SC_OK && attempt < NUM_RETRY - 1) {
					reqRequest.abort();
					continue;
				} else {
					contentLength = 0;
					String sEncoding = null;
					// Example: with Content-Length 500 and no Content-Encoding header,
					// getContentEncoding returns null and the exception lands in the catch.
					// contentLength stays 500 and sEncoding stays null, so the body is read
					// unzipped with a 500-byte buffer. With no length reported, the length is -1
					// and becomes 2048.
					try {
						contentLength = (int) resResponse.getEntity()
								.getContentLength();
						sEncoding = resResponse.getEntity()
								.getContentEncoding().getValue();
					} catch (Exception ex) {
						contentLength = contentLength <= 0 ? 2048 : contentLength;
					}
					contentLength = (contentLength < 0) ? 2048 : contentLength;

					// Unzip only when the server reports a gzip Content-Encoding
					bGzip = sEncoding != null && sEncoding.indexOf("gzip") > -1;

					isIn = null;
					baos = new ByteArrayOutputStream();

					try {
						if (bGzip) {
							isIn = new GZIPInputStream(resResponse.getEntity()
									.getContent());
						} else {
							isIn = resResponse.getEntity().getContent();
						}

						// The buffer size only sets the chunk size; the loop appends chunks until
						// read returns -1.
						byte[] buffer = new byte[contentLength];
						int len = 0;
						len = isIn.read(buffer);

						while (len > 0) {
							baos.write(buffer, 0, len);
							len = isIn.read(buffer);
						}

						bResponse = baos.toByteArray();
					} catch (Exception ex) {
						sStatusLine = ex.toString();
						ex.printStackTrace();
					} finally {
						try {
							baos.close();
						} catch (Exception ex) {
						}
						try {
							isIn.close();
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception ex) {
				// Connection or execute failures on attempts 0 and 1 retry. On the last attempt
				// the listener gets 202 with the exception text, and the shared client is shut
				// down so the next call builds a new one.
				sStatusLine = ex.toString();
				if (attempt < NUM_RETRY - 1) {
					continue;
				}
				ex.printStackTrace();
				nStatusCode = 202;
				reqRequest.abort();
				resetHttpClient();
			} finally {
				// Aborts the request on every path, including continue, so its connection is not
				// held.
				reqRequest.abort();
			}

			// If the map came from setHeader(HashMap), this clears the caller's own map, so extra
			// headers apply to one request only.
			headerMap.clear();

			// MANUAL_CACHE_* responses are never stored automatically; callers store them through
			// saveCache. Only non-empty 200 bodies are cached.
			if (USE_CACHE && mCache != null && nStatusCode == HttpStatus.SC_OK
					&& !CACHE_TYPE.equals(CacheType.MANUAL_CACHE_DAY.name()) && !CACHE_TYPE.equals(CacheType.MANUAL_CACHE_HOUR.name()) && bResponse != null
					&& bResponse.length > 0) {
				mCache.saveData(cacheUrl, bResponse);
			}

			if (!bCancelled && httpHandlerListener != null) {
				httpHandlerListener.onResponse(nStatusCode, sStatusLine, bResponse);
			}

			return null;
		}

		return null;
	}
	/**
	 * Stores a body under the key doInBackground would build from the current CacheType and time;
	 * MANUAL_ types are saved only this way. Null or empty bodies are ignored. setCache with a
	 * caching type must come first so mCache exists.
	 */
	public void saveCache(String urlCache,byte[] bResponse){
		String cacheUrl = formatCacheUrl(urlCache);
		if( bResponse!=null && bResponse.length>0)
		mCache.saveData(cacheUrl, bResponse);
	}
	/**
	 * Ignores a null key or value.
	 */
	public void setHeader(String key, String value) {
		if (key != null && value != null) {
			headerMap.put(key, value);
		}
	}

	/**
	 * Keeps the given map by reference; a null or empty map leaves the current headers in place.
	 */
	public void setHeader(HashMap<String, String> hmHeader) {
		if (hmHeader != null && hmHeader.size() > 0) {
			headerMap = hmHeader;
		}
	}

	/**
	 * Builds every request header and the POST body. Fixed headers go first and headerMap entries
	 * are added last with addHeader, so a custom header with a fixed header's name is sent twice
	 * rather than replacing it.
	 */
	private void setParameter(HttpRequestBase reqRequest) {
		
		if (getMapTag()!=null && getMapTag().trim().length()>0) {
			reqRequest.addHeader("maptag", getMapTag());
		}
		
		
		if (USE_GZIP) {
			reqRequest.setHeader("Accept-Encoding", "gzip, deflate");
		}
		if (mMapbarSpace != null) {
			reqRequest.addHeader("MapbarSpace", mMapbarSpace);
		}
		reqRequest.addHeader("Version", getSoftVersion());
		reqRequest.addHeader("IMEI", getIMEI());
		reqRequest.setHeader("User-Agent", getUserAgentString());
		// The same user-agent string is also sent under the s_n header.
		reqRequest.addHeader("s_n", getUserAgentString());
		String strHost = null;
		String strTmp = null;
		// The scheme test ignores case. The host is the text after the scheme up to the first
		// slash, port included: a remainder of h:8443/p gives h:8443.
		if (URL.regionMatches(true, 0, "http://", 0, 7)) {
			strTmp = URL.substring(7);
		} else if (URL.regionMatches(true, 0, "https://", 0, 8)) {
			strTmp = URL.substring(8);
		}
		int nIndex = strTmp.indexOf("/");
		if (nIndex > -1) {
			strHost = strTmp.substring(0, nIndex);
		} else {
			// URL without a path: the rest is the host
			strHost = strTmp;
		}
		reqRequest.setHeader("Host", strHost);

		Set<String> set = headerMap.keySet();
		Iterator<String> iterator = set.iterator();
		String key = "";
		String value = "";
		while (iterator.hasNext()) {
			key = iterator.next();
			value = headerMap.get(key);
			reqRequest.addHeader(key, value);
		}

		// Form parameters take precedence over POST_DATA, and both are labelled form-encoded
		// UTF-8; with neither, the POST has no body.
		if (METHOD.equals(HttpRequestType.POST.name())) {
			UrlEncodedFormEntity postEntity = getPostEntity(hmPostParam);
			if (postEntity != null) {
				reqRequest.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				((HttpPost) reqRequest).setEntity(postEntity);
			} else if (POST_DATA != null) {
				reqRequest.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				HttpEntity reqEntity = new ByteArrayEntity(POST_DATA);
				((HttpPost) reqRequest).setEntity(reqEntity);
			}

		}
	}

	/**
	 * The carrier proxy is used only on mobile networks. On other networks it is removed from the
	 * shared client.
	 */
	private void setProxy(HttpClient client, NetworkInfo networkInfo) {
		try {
			int type = networkInfo.getType();

			if (type == ConnectivityManager.TYPE_MOBILE) {
				String host = Proxy.getDefaultHost();
				// A missing default port (-1) falls back to 80.
				int port = Proxy.getDefaultPort() == -1 ? 80 : Proxy
						.getDefaultPort();
				if (host != null) {
					HttpHost proxy = new HttpHost(host, port, "http");
					client.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);
				} else {
					client.getParams().removeParameter(
							ConnRoutePNames.DEFAULT_PROXY);
				}
			} else {
				// Clears any proxy left on the shared client by an earlier request over a mobile
				// network.
				client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends a ct parameter whose value sets how long a cache entry keeps matching. For ONE_DAY
	 * and a request URL without '?', rawUrl R becomes R?&ct= followed by the day as yyyyMMdd, so
	 * the next day yields a new key and the old entry is no longer found. NOCACHE appends the time
	 * plus a random fraction, so that key never repeats.
	 */
	private String formatCacheUrl(String rawUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(rawUrl);
		try {
			if (URL.indexOf("?") < 0) {
				sb.append("?");
			}
			// If setCache was never called, CACHE_TYPE is null, valueOf throws, and the key is the
			// URL with at most a '?' added.
			switch (CacheType.valueOf(CACHE_TYPE)) {
			case NOCACHE:
				sb.append("&ct=").append((System.currentTimeMillis() + Math.random()));
				break;
			case ONE_DAY:
			case TODAY:
			case MANUAL_CACHE_DAY:
				sb.append("&ct=").append(((SimpleDateFormat) mDayFormat.clone()).format(System.currentTimeMillis()));
				break;
			case MANUAL_CACHE_HOUR:
			case ONE_HOUR:
				sb.append("&ct=").append(((SimpleDateFormat) mHourFormat.clone()).format(System.currentTimeMillis()));
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * A later call with the same key overwrites the earlier value.
	 */
	public void addPostParameter(String key, String value) {
		if (hmPostParam == null) {
			hmPostParam = new HashMap<String, String>();
		}

		hmPostParam.put(key, value);
	}

	/**
	 * Handles the connectivity broadcast passed on by ConnectedReceiver. On total loss of
	 * connectivity it asks the receiver to stop using its network feature; other actions are
	 * ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean bNoConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (bNoConnectivity) {
				this.mConnectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	/**
	 * Returns the net folder in the app cache directory, creating it and replacing a plain file of
	 * that name with a directory. It returns null on an exception, which leaves caching off.
	 */
	private File getCachePath(Context context) {
		File cacheFile = null;
		try {
			cacheFile = new File(context.getCacheDir(), "net");
		
			if (cacheFile.exists()) {
				if (!cacheFile.isDirectory()) {
					cacheFile.delete();
					cacheFile.mkdirs();
				}
			} else {
				cacheFile.mkdirs();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			cacheFile = null;
		}

		return cacheFile;
	}

	/**
	 * Builds the string once per process in a static buffer: platform_product_version;device
	 * id;SIM serial;brand;model;SDK. A null part is appended as the text null, and if building
	 * throws, the partly filled buffer is kept and returned.
	 */
	protected String getUserAgentString() {

		if (MAPBAR_USER_AGENT == null) {
			try {
				MAPBAR_USER_AGENT = new StringBuffer();
				MAPBAR_USER_AGENT.append(getPlatform()).append("_")
						.append(getProduct()).append("_")
						.append(getSoftVersion()).append(";").append(getIMEI())
						.append(";").append(getIMSI()).append(";")
						.append(android.os.Build.BRAND).append(";")
						.append(android.os.Build.MODEL).append(";")
						.append(android.os.Build.VERSION.SDK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return MAPBAR_USER_AGENT.toString();
	}

	/**
	 * Returns null for a null or empty map, so setParameter falls back to POST_DATA. Pair order
	 * follows HashMap iteration, so field order is not fixed.
	 */
	private UrlEncodedFormEntity getPostEntity(HashMap<String, String> hmParam) {
		if (hmParam != null && hmParam.size() > 0) {
			List<BasicNameValuePair> urlEntity = new ArrayList<BasicNameValuePair>();
			Iterator<Map.Entry<String, String>> iterator = hmParam.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entity = iterator.next();
				urlEntity.add(new BasicNameValuePair(entity.getKey(), entity
						.getValue()));
			}
			try {
				return new UrlEncodedFormEntity(urlEntity, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * URL is passed as a task parameter, but doInBackground reads the fields, so setRequest must
	 * be called first.
	 */
	public void execute() {
		super.execute(URL);
	}

	/**
	 * NOCACHE sets USE_CACHE false, so lookups and saves are skipped even if a cache object was
	 * set earlier. Other types take the HttpDataCache returned for the net folder; call this
	 * before execute.
	 */
	public void setCache(CacheType cacheType) {
		USE_CACHE = cacheType != CacheType.NOCACHE;
		CACHE_TYPE = cacheType.name();

		if (USE_CACHE) {
			File cacheFile = getCachePath(mContext);
			if (cacheFile != null) {
				mCache = HttpDataCache.getInstance(cacheFile);
			}
		}
	}
	
	public void setCache(boolean open, CacheType cacheType) {
		setCache(cacheType);
	}

	public void setGzip(boolean gzip) {
		USE_GZIP = gzip;
	}

	/**
	 * Trims the URL and removes CR and LF characters. A null strURL is caught, leaving URL null so
	 * doInBackground throws.
	 */
	public void setRequest(String strURL, HttpRequestType type) {
		
		try {
		   strURL = strURL.trim().replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
		} catch (Exception e) {
			
		}
		URL = strURL;
		METHOD = type.name();
	}

	public void setPostData(byte[] bData) {
		POST_DATA = bData;
	}

	public void setHttpHandlerListener(
			HttpHandlerListener httpHandlerListener) {
		this.httpHandlerListener = httpHandlerListener;
	}

	public static interface HttpHandlerListener {
		void onResponse(int nStatusCode, String strStatusLine,
				byte[] bResponse);
	}

	

	public void setMapbarSpace(String space) {
		mMapbarSpace = space;
	}

	/**
	 * Returns the package versionName, or null if the lookup fails.
	 */
	private String getSoftVersion() {

		String version = null;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception ex) {
		}

		return version;
	}

	private String getPlatform() {
		return "Android";
	}

	/**
	 * Returns the app label URL-encoded as UTF-8, so spaces become '+'; it returns null on
	 * failure.
	 */
	private String getProduct() {

		String product = null;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			product = URLEncoder.encode(packageInfo.applicationInfo
					.loadLabel(mContext.getPackageManager()).toString(),
					"utf-8");
		} catch (Exception ex) {
		}

		return product;
	}

	private String getMapTag(){
		return "mapbar";
	}
	
	private String getIMEI() {
		return telMgr.getDeviceId();
	}

	private String getIMSI() {
		return telMgr.getSimSerialNumber();
	}

	/**
	 * Shuts down the pooled connections and drops the shared client; the next getHttpClient call
	 * builds a new one.
	 */
	public static void resetHttpClient() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
}
