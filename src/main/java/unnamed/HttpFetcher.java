package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 网络抓取类。
 */
public final class HttpFetcher {
	/** 错误代码，0表示成功 */
	public static int errorCode = 0x0000;

	/** URL的原始形式 */
	public String url;

	/** 上一个请求的URL，作为Referer发送 */
	private static String referer;

	/** 当前页的url地址，为支持各种跳转情况 */
	private String currentUrl;
	/** 当前URL以GET还是POST方式读取 */
	private int method;
	/** 向网络提交的POST数据 */
	private byte[] postData;
	/** 值为true时，Content-Type: text/xml */
	private boolean xmlBody;

	/** Range的起始位置 */
	private long rangeStart = -1;
	/** Range的结束位置 */
	private long rangeEnd = -1;

	/** 取消访问网络的标志 */
	private boolean cancelled;
	/** 网络操作返回结果 */
	public int resultCode;

	/** 服务器返回的Header包的header对 */
	private Hashtable responseHeaders;
	/** 服务器返回的HTTP ResponseCode */
	private int responseCode;
	/** 从返回headers中整理出的Cookie对 */
	private String[] cookies;
	/** 服务器返回的内容类型 */
	private String responseType;

	/** 输出流，用于向服务器提交POST数据 */
	private OutputStream outputStream;
	/** HTTP流 */
	private HttpConnection connection;
	/** 用于接收网络Response数据的InputStream */
	private InputStream inputStream;

	/** Response数据是否已被解压 */
	private boolean gzipped;

	/** 用于构建URL的host名称 */
	private String host;
	/** 用于构建URL的path名称 */
	private String path;

	/** 判断当前使用的连接格式，0:WAP格式，1: 直连格式 */
	static int hostMode;

	/** Mode 0's gateway "host[:port]", the setting unnamed.gateway. */
	static final String gateway = System.getProperty("unnamed.gateway") != null ? System.getProperty("unnamed.gateway") : "10.0.0.172";

	private HttpFetcher() {
	}

	/** 创建实例并检测网络，最多尝试三次 */
	public static boolean probeAndCreate() {
		// Up to three attempts.
		boolean success;
		int index = 0;

		do {
			createInstance();
		} while (!(success = probeNetwork()) && ++index <= 2);

		return success;
	}

	/** Each caller gets its own fetch; only its own cancel() stops it. */
	public static HttpFetcher createInstance() {
		return new HttpFetcher();
	}

	/** 设置网络请求数据 */
	public final void setRequest(String url, int method, byte[] postData, boolean xmlBody) {
		this.url = url;
		this.currentUrl = UrlUtil.normalize(this.url);
		this.method = method;
		this.postData = postData;
		this.xmlBody = xmlBody;
	}

	/** Range注入方法 */
	public final void setRange(long start, long length) {
		this.rangeStart = start;
		if (length >= 0) {
			this.rangeEnd = start + length - 1;
		} else {
			this.rangeEnd = -1;
		}
	}

	/** 取消访问网络 */
	public final void cancel() {
		this.cancelled = true;
	}

	/** 执行网络连接 */
	public final void fetch() {
		String[] url;
		int mode;
		int times = 0;

		// Loops once per redirect. A missing URL, or one shorter than 4 characters, ends with
		// result 300 and errorCode 2.
		while (currentUrl != null && currentUrl.length() >= 4) {
			// 取消!
			if (this.cancelled) {
				// Result codes are 100 for success, 300 for failure, 400 for cancelled and 500 for
				// a redirect without Location.
				this.resultCode = 400;
				return;
			}

			if ((url = UrlUtil.splitHostPath(currentUrl)) == null) {
				this.resultCode = 300;
				errorCode = 2;
				return;
			}

			this.host = url[0];
			this.path = url[1];

			mode = connectWithRetries();

			// 取消!
			if (this.cancelled) {
				this.resultCode = 400;
				return;
			}

			// 记录referer并保存Cookie
			referer = currentUrl;

			// referer is static, so the next request from any instance sends this URL. Cookies are
			// stored even when the request failed.
			CookieStore.getInstance().saveCookies(this.host, this.path, this.cookies);

			switch (mode) {
			case 1:
				this.resultCode = 100;
				return;

			case -1:
				this.resultCode = 300;
				if (this.responseCode >= 400 && this.responseCode < 500) {
					new StringBuffer("Request Error (response code:").append(this.responseCode).append(").").toString();
				} else if (this.responseCode >= 500) {
					new StringBuffer("Server Error (Response code:").append(this.responseCode).append(").").toString();
				} else {
					new StringBuffer("Unknown type of network errors (Response code:").append(this.responseCode).append(").").toString();
				}
				return;

			case 2:
				// 跳转至新地址
				if (this.responseHeaders.get("location") == null) {
					this.resultCode = 500;
					return;
				}
				// At most five redirects are followed, and the sixth ends with result 300.
				if (times > 4) {
					this.resultCode = 300;
					return;
				}
				times++;
				this.url = UrlUtil.resolve(this.url, (String)this.responseHeaders.get("location"));
				this.currentUrl = UrlUtil.normalize(this.url);
				// A redirect is always followed with GET and without the POST body.
				this.method = 100;
				this.postData = null;
				break;

			default:
				break;
			}
		}

		this.resultCode = 300;
		errorCode = 2;
	}

	/**
	 * 重复执行连接操作
	 */
	private int connectWithRetries() {
		// Up to three tries, 500 ms apart, and only a -1 result is retried. Header, cookie and
		// type state is reset before each try.
		int r = 0;
		final int times = 3;

		for (int index = 0; index < times; index++) {
			// 初始化
			this.responseHeaders = new Hashtable();
			this.responseCode = 0;
			this.cookies = null;
			this.responseType = null;

			if (this.cancelled) {
				break;
			}

			r = doConnect();

			if (this.cancelled || r == 1 || r == 2) {
				break;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		// 关闭会话
		if (this.cancelled || r != 1) {
			// On success the connection stays open for getContent, and every other outcome closes
			// it.
			this.closeStreams();
		}

		if (this.cancelled) {
			r = 3;
		}

		return r;
	}

	private int doConnect() {
		// 连接
		try {
			// Mode 0 connects to the gateway with only the path and passes the host in
			// X-Online-Host. Mode 1 connects to the host directly.
			switch (hostMode) {
			case 0:
				 this.connection = (HttpConnection)Connector.open(NetUtil.buildUrl(new StringBuffer("http://").append(gateway).append(this.path).toString()));
				 break;
			case 1:
				this.connection = (HttpConnection)Connector.open(NetUtil.buildUrl(new StringBuffer("http://").append(this.host).append(this.path).toString()));
				break;
			}
		} catch (Exception e) {
			errorCode = 3;
			return -1;
		}

		if (this.cancelled) {
			return 3;
		}

		// 设置连接方式
		try {
			// Any method other than 100 is sent as POST, but a body is written only for method
			// 200.
			if (this.method == 100) {
				this.connection.setRequestMethod("GET");
				this.connection.setRequestProperty("Content-Length", "0");
			} else {
				this.connection.setRequestMethod("POST");
				this.connection.setRequestProperty("Content-Type", this.xmlBody ? "text/xml" : "application/x-www-form-urlencoded");
				if (this.postData == null) {
					this.connection.setRequestProperty("Content-Length", "0");
				} else {
					this.connection.setRequestProperty("Content-Length", new StringBuffer().append(this.postData.length).toString());
				}
			}
		} catch (Exception e) {
			errorCode = 4;
			return -1;
		}

		// 设置Header属性
		try {
			if (hostMode == 0) {
				this.connection.setRequestProperty("X-Online-Host", this.host);
				this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*");
			} else {
				// The Host header is not set on platforms 1 and 2.
				if (Application.instance.platform != 1 && Application.instance.platform != 2) {
					this.connection.setRequestProperty("Host", this.host);
				}
				this.connection.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6");
			}

			// 传输使用gzip压缩
			this.connection.setRequestProperty("Accept-Encoding", "gzip");
			this.connection.setRequestProperty("Connection", "close");
		} catch (Exception e) {
			errorCode = 5;
			return -1;
		}

		// 设置referer
		if (referer != null) {
			try {
				this.connection.setRequestProperty("Referer", referer);
			} catch (Exception e) {
				errorCode = 6;
				return -1;
			}
		}

		// 设置range参数
		if (this.rangeStart >= 0 || this.rangeEnd >= 0) {
			// setRange(100, 50) gives rangeEnd 149 and "bytes=100-149". A negative length leaves
			// the end open, "bytes=100-".
			String start = "0";
			String end = "-";
			if (this.rangeStart > 0) {
				start = new StringBuffer().append(this.rangeStart).toString();
			}
			if (this.rangeEnd > 0) {
				end = new StringBuffer(String.valueOf(end)).append(this.rangeEnd).toString();
			}
			try {
				this.connection.setRequestProperty("Range", new StringBuffer("bytes=").append(start).append(end).toString());
			} catch (Exception e) {
				errorCode = 7;
				return -1;
			}
		}

		// 设置Cookies
		String cookie;
		if ((cookie = CookieStore.getInstance().getCookies(this.host, this.path)) != null) {
			try {
				this.connection.setRequestProperty("Cookie", cookie);
			} catch (Exception e) {
				errorCode = 8;
				return -1;
			}
		}

		if (this.cancelled) {
			return 3;
		}

		NetUtil.prepareConnection(this.connection);

		// 向网络发送POST数据
		if (this.method == 200 && this.postData != null && this.postData.length > 0) {
			try {
				this.outputStream = this.connection.openOutputStream();
				this.outputStream.write(this.postData);
			} catch (Exception e) {
				errorCode = 9;
				return -1;
			}

			Application.instance.uploadBytes += this.postData.length;
		}

		if (this.cancelled) {
			return 3;
		}

		// Request overhead is counted as a fixed 1024 bytes, on top of any POST body.
		Application.instance.uploadBytes += 1024;

		// 接收Response
		try {
			this.responseCode = this.connection.getResponseCode();
			this.connection.getResponseMessage();
		} catch (Exception e) {
			errorCode = 10;
			return -1;
		}

		if (this.cancelled) {
			return 3;
		}

		// Only these status codes continue, and any other fails with errorCode 11.
		if (this.responseCode != HttpConnection.HTTP_OK && this.responseCode != HttpConnection.HTTP_PARTIAL && this.responseCode != HttpConnection.HTTP_CREATED && this.responseCode != HttpConnection.HTTP_MOVED_PERM && this.responseCode != HttpConnection.HTTP_MOVED_TEMP && this.responseCode != HttpConnection.HTTP_TEMP_REDIRECT) {
			// 当返回的协议头出错时，则退出本次的查询。
			errorCode = 11;
			return -1;
		}

		String key;
		String value;
		int index = 0;
		key = null;
		value = null;

		// 整理HTTP Response Header
		do {
			try {
				if ((key = this.connection.getHeaderFieldKey(index)) == null) {
					break;
				}
				value = this.connection.getHeaderField(index);
			} catch (Exception e) {
				errorCode = 12;
				return -1;
			}

			value = UrlUtil.trim(value);

			// Keys are lowercased. Every Set-Cookie value is kept in order, while any other
			// repeated header keeps only its last value.
			key = key.toLowerCase();
			if ("set-cookie".equals(key)) {
				if (this.cookies == null) {
					this.cookies = new String[1];
				} else {
					String[] temporary = new String[this.cookies.length + 1];
					System.arraycopy(this.cookies, 0, temporary, 0, this.cookies.length);
					this.cookies = temporary;
				}
				this.cookies[this.cookies.length - 1] = value;
			} else {
				this.responseHeaders.put(key, value);
			}

			index++;
		} while (!this.cancelled);

		this.responseHeaders.put("response-code", String.valueOf(this.responseCode));

		// 201, 301, 302 and 307 are returned as redirects before Content-Type is checked.
		if (this.responseCode == HttpConnection.HTTP_CREATED || this.responseCode == HttpConnection.HTTP_MOVED_PERM || this.responseCode == HttpConnection.HTTP_MOVED_TEMP || this.responseCode == HttpConnection.HTTP_TEMP_REDIRECT) {
			return 2;
		}

		// 获取Response类型
		if (this.responseHeaders.get("content-type") == null) {
			errorCode = 13;
			return -1;
		}

		if (this.cancelled) {
			return 3;
		}

		// Charset is GB2312 or ISO-8859-1 when named in Content-Type, else UTF-8.
		if ((value = ((String)this.responseHeaders.get("content-type")).toLowerCase()).indexOf("gb2312") >= 0) {
			this.responseHeaders.put("charset", "GB2312");
		} else if (value.indexOf("iso-8859-1") >= 0) {
			this.responseHeaders.put("charset", "ISO-8859-1");
		} else {
			this.responseHeaders.put("charset", "UTF-8");
		}

		// 取得返回类型
		if (value.indexOf("image") >= 0) {
			this.responseType = "image";
		} else if (value.indexOf("audio") >= 0) {
			this.responseType = "music";
		} else if (value.indexOf("text/vnd.wap.wml") >= 0 || value.indexOf("application/xhtml+xml") >= 0 || value.indexOf("application/vnd.wap.xhtml+xml") >= 0) {
			this.responseType = "format";
		} else if (value.indexOf("application/octet-stream") >= 0) {
			this.responseType = "app";
		} else if (value.indexOf("text/html") >= 0) {
			this.responseType = "html";
		} else {
			this.responseType = "any";
		}

		this.responseHeaders.put("response-type", this.responseType);

		// Response headers are counted as a fixed 1024 bytes.
		Application.instance.downloadBytes += 1024;

		if (this.cancelled) {
			return 3;
		}

		return 1;
	}

	/** 通过InputStream的方法读取Response里的数据 */
	public final Object getContent(String contentType) {
		// 打开输入流
		try {
			this.inputStream = this.connection.openInputStream();
		} catch (Exception e) {
			closeStreams();
			errorCode = 14;
			return null;
		}

		// 仅读取stream
		if ("stream".equals(contentType)) {
			return this.inputStream;
		}

		// 读取数据
		byte[] data = new byte[1024];
		byte[] old = null;
		int offset = 0;
		int r;

		while (!this.cancelled) {
			try {
				r = this.inputStream.read(data, offset, data.length - offset);
			} catch (Exception e) {
				closeStreams();
				errorCode = 15;
				return null;
			}

			if (r < 0) {
				break;
			}

			offset += r;
			Application.instance.downloadBytes += r;

			if (offset >= data.length) {
				old = null;
				try {
					old = new byte[data.length + 1024];
				} catch (Throwable e) {
					errorCode = 16;
					return null;
				}

				System.arraycopy(data, 0, old, 0, offset);
				data = old;
			}
		}

		closeStreams();

		// Cancelled or empty reads return null.
		if (this.cancelled || offset <= 0) {
			return null;
		}

		// 复制数据
		old = new byte[offset];
		System.arraycopy(data, 0, old, 0, offset);
		data = old;

		if (this.cancelled) {
			return null;
		}

		// 解压
		if (this.responseHeaders.get("content-encoding") != null) {
			try {
				byte[] bytes = ByteCodec.decompress(data);
				this.gzipped = true;
				return bytes;
			} catch (Exception e) {
				errorCode = 17;
				return data;
			}
		}

		return data;
	}

	/** 关闭由源打开的流（各种） */
	public final void closeStreams() {
		// Each field is nulled after closing, so repeated calls do nothing more.
		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (Exception e) {
			}
			this.outputStream = null;
		}

		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (Exception e) {
			}
			this.inputStream = null;
		}

		// Release Connections
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception e) {
			}
			this.connection = null;
		}
	}

	/** 判断获取的Response数据是否被gzip压缩 */
	public final boolean isGzipped() {
		return this.gzipped;
	}

	/** 获取响应Header */
	public final String getHeader(String name) {
		if (this.responseHeaders != null && this.responseHeaders.get(name) != null) {
			return (String)this.responseHeaders.get(name);
		}
		return null;
	}

	/** 获取返回的内容(content)的长度 */
	public final long getContentLength() {
		String string;
		long value = 0;
		int offset;

		if (this.responseHeaders == null || this.responseHeaders.get("response-code") == null) {
			return value;
		}

		// 读取partial-length
		else if ("206".equals(this.responseHeaders.get("response-code")) && this.responseHeaders.get("content-range") != null) {
			// "bytes 0-99/5000" yields 5000. A missing slash or an unparsable total gives 0.
			string = (String)this.responseHeaders.get("content-range");

			if ((offset = string.indexOf('/')) < 0) {
				return 0;
			}

			try {
				value = Long.parseLong(UrlUtil.trim(string.substring(offset + 1)));
			} catch (Exception e) {
			}
		}

		// 读取content-length
		else if ("200".equals(this.responseHeaders.get("response-code")) && this.responseHeaders.get("content-length") != null) {
			try {
				value = Long.parseLong((String)this.responseHeaders.get("content-length"));
			} catch (Exception e) {
			}
		}
		return value;
	}

	/** 检测网络连接 */
	private static boolean probeNetwork() {
		boolean probing;
		ConnectionCheck check;
		long time;

		// 部分平台直接使用直连模式
		if (Application.instance.platform == 6 || Application.instance.platform == 1 || Application.instance.platform == 2) {
			hostMode = 1;
		}

		while (true) {
			check = new ConnectionCheck();
			check.start();

			time = System.currentTimeMillis();
			// 等待连线结果
			while (check.result == 0 && System.currentTimeMillis() - time < 20000) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}

			check.closeConnection();

			// 网络可以使用
			if (check.result == 2) {
				return true;
			}

			// Platform 6 gets a single attempt. The others try their starting mode, then switch
			// once: platforms 1 and 2 fall back to mode 0, the rest to mode 1. hostMode is static,
			// so the final mode applies to later requests.
			if (Application.instance.platform == 6) {
				break;
			}

			// 当前模式已是该平台的备用模式，不再继续尝试
			if (hostMode == 0 && (Application.instance.platform == 1 || Application.instance.platform == 2)) {
				break;
			}

			if (hostMode == 1 && Application.instance.platform != 1 && Application.instance.platform != 2) {
				break;
			}

			// 在WAP直连和直连间切换
			if (Application.instance.platform != 1 && Application.instance.platform != 2) {
				hostMode = 1;
			} else {
				hostMode = 0;
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return false;
	}
}
