package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * BrowserCanvas's loader, one thread per load. Mode 100 loads url: an http page (a body after
 * "*post" is posted, fields after "*get" go into the query), file://name (a resource of the
 * program), rms://key (a saved record, as the "bt" page is kept), login://login (the sign-in) or
 * sms:// and mms:// (the message in "?body=" is sent to the address). A page is parsed and handed
 * to the browser as a history entry; an image answer becomes a page with that image, an audio
 * answer opens the Lyrics/Download menu, other content asks to open the phone's browser, and a
 * failure posts (8,3). Mode 200 loads the images of the browser's top page when pictures are
 * received, then asks the browser to lay it out again.
 */
public final class LoaderThread extends Thread {
	/** The gauge: 0 when idle, 1 to 6 while loading. */
	public int progress;

	private final BrowserCanvas owner;
	private final int mode;
	private final String url;
	/**
	 * The entry's status by the browser's navigationType: 200 (1, forward) adds the page, 300 (2,
	 * back) replaces the top as a page entered again, 400 (3, reload, sms/mms) replaces the top.
	 */
	private final int status;
	/** Mode 200: the page whose images are loaded. */
	private final FormContainer page;

	private volatile boolean cancelled;
	private volatile boolean done;
	private volatile HttpFetcher fetcher;
	private volatile PackReader reader;

	public LoaderThread(BrowserCanvas owner, int mode, String url) {
		this.owner = owner;
		this.mode = mode;
		this.url = url;
		this.status = owner.navigationType == 1 ? 200 : owner.navigationType == 2 ? 300 : 400;
		this.page = owner.history == null ? null : owner.history[owner.history.length - 1].page;
	}

	/** Stops the load; nothing is delivered or posted afterwards. */
	public final void cancel() {
		cancelled = true;
		HttpFetcher f = fetcher;
		if (f != null) {
			f.cancel();
		}
		PackReader r = reader;
		if (r != null) {
			r.release();
		}
	}

	public final boolean isDone() {
		return done;
	}

	public final void run() {
		try {
			if (mode == 100 && !load() && !cancelled) {
				post(8, 3);
			} else if (mode == 200) {
				loadImages();
			}
		} catch (Throwable t) {
			if (mode == 100 && !cancelled) {
				post(8, 3);
			}
		} finally {
			HttpFetcher f = fetcher;
			if (f != null) {
				f.closeStreams();
			}
			progress = 0;
			done = true;
		}
	}

	/** False on failure; a cancelled load counts as done. */
	private boolean load() throws Exception {
		if (url == null) {
			return false;
		}
		progress = 1;
		if (url.startsWith("login://")) {
			return signIn();
		}
		if (url.startsWith("sms://") || url.startsWith("mms://")) {
			int pos = url.indexOf('?');
			new SmsSender(pos < 0 ? url : url.substring(0, pos), pos < 0 ? "" : param(url.substring(pos + 1), "body")).start();
			return true;
		}
		if (url.startsWith("file://")) {
			String name = url.substring(7);
			return show(readAll(getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name)), "UTF-8", url, url);
		}
		if (url.startsWith("rms://")) {
			byte[] data = ContentTypeChecker.loadBytes(ContentTypeChecker.recordName(url.substring(6)));
			try {
				data = ByteCodec.decode(data);
			} catch (Exception e) {
			}
			return show(data, "UTF-8", url, url);
		}
		return fetchPage();
	}

	private boolean fetchPage() throws Exception {
		String target = url;
		int method = 100;
		byte[] body = null;
		int pos;
		if ((pos = url.indexOf("*post")) >= 0) {
			target = url.substring(0, pos);
			method = 200;
			body = fields(url.substring(pos + 5)).getBytes("UTF-8");
		} else if ((pos = url.indexOf("*get")) >= 0) {
			target = url.substring(0, pos);
			String query = fields(url.substring(pos + 4));
			if (query.length() > 0) {
				target = target + (target.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		HttpFetcher f = fetcher = HttpFetcher.createInstance();
		if (cancelled) {
			return true;
		}
		f.setRequest(target, method, body, false);
		progress = 2;
		f.fetch();
		if (cancelled) {
			return true;
		}
		if (f.resultCode != 100) {
			return false;
		}
		progress = 3;
		String type = f.getHeader("response-type");
		// After a redirect the page is the one answered; a post not redirected keeps its body
		String address = f.url;
		String label = method == 200 && target.equals(address) ? url : address;
		if ("music".equals(type)) {
			f.closeStreams();
			owner.showMusicMenu(address, true);
			return true;
		}
		if (!"image".equals(type) && !"format".equals(type) && !"html".equals(type)) {
			f.closeStreams();
			// The prompt's OK navigates to this URL: the browser:// prefix hands it to the phone
			owner.showOpenBrowserPrompt("browser://" + address);
			return true;
		}
		Object content = f.getContent("byte");
		if (cancelled) {
			return true;
		}
		if (content == null) {
			return false;
		}
		progress = 4;
		if ("image".equals(type)) {
			UiWidget item = new UiWidget(null, null, null, BrowserCanvas.widgetHost);
			item.initImage(null, null, null);
			item.setIcon(new SpriteImage((byte[]) content));
			FormContainer form = new FormContainer(Application.instance.themeId);
			form.items = new UiWidget[] {item};
			deliver(label, form);
			return true;
		}
		return show((byte[]) content, f.getHeader("charset"), address, label);
	}

	/** The fields after "*post" or "*get", without the '|' that starts them. */
	private static String fields(String text) {
		return text.startsWith("|") ? text.substring(1) : text;
	}

	/** Parses markup in the charset and delivers it; false without data. */
	private boolean show(byte[] data, String charset, String baseUrl, String label) {
		if (data == null) {
			return false;
		}
		progress = 5;
		String text;
		try {
			text = new String(data, charset);
		} catch (Exception e) {
			text = new String(data);
		}
		FormContainer form = new MarkupPageParser().parse(text.toCharArray(), baseUrl, true);
		deliver(label, form);
		return true;
	}

	private void deliver(String label, FormContainer form) {
		if (cancelled) {
			return;
		}
		progress = 6;
		HistoryEntry entry = new HistoryEntry(label, form);
		entry.status = status;
		Application.instance.initialized = true;
		owner.setPendingEntry(entry);
	}

	/**
	 * Asks the app server for the session (the "ms" record), keeps it, has it saved, starts the
	 * ping, fills the channel bar and opens its selection.
	 */
	private boolean signIn() throws Exception {
		HttpFetcher f = fetcher = HttpFetcher.createInstance();
		StringBuffer xml = new StringBuffer("<c>").append(Application.instance.sessionXml());
		xml.append("<k>login</k><nd><type>login</type><id>").append(ContentTypeChecker.escapeXml(Application.instance.savedUser)).append("</id></nd></c>");
		f.setRequest(Application.instance.serverUrl, 200, xml.toString().getBytes("UTF-8"), true);
		progress = 2;
		f.fetch();
		if (cancelled) {
			return true;
		}
		if (f.resultCode != 100 || !"app".equals(f.getHeader("response-type"))) {
			return false;
		}
		InputStream in = (InputStream) f.getContent("stream");
		if (in == null) {
			return false;
		}
		progress = 3;
		PackReader r = reader = new PackReader(in);
		r.start();
		while (!cancelled && r.state != 1 && r.state != -1) {
			Thread.sleep(10);
		}
		if (cancelled) {
			return true;
		}
		int i = r.state == 1 ? r.findSuccessIndex() : -1;
		if (i < 0) {
			return false;
		}
		progress = 4;
		ServerSyncTask.readMainRecord(new ByteArrayInputStream(ByteCodec.decode(r.getData(i))));
		if (cancelled) {
			return true;
		}
		progress = 5;
		Application.instance.sessionReady = true;
		MenuScreen.pendingWorkers[2] = true;
		MenuScreen.pendingSyncTasks[0] = true;
		Application.instance.screens.carouselView.buildItems();
		post(7, 2);
		return true;
	}

	/** Mode 200: each item's image (its imageSrc), sections included, fetched once per address. */
	private void loadImages() {
		if (!Application.instance.receivePictures || page == null) {
			return;
		}
		if (loadImages(page.items, new Hashtable()) && !cancelled) {
			owner.reloadRequested = true;
		}
	}

	private boolean loadImages(UiWidget[] items, Hashtable loaded) {
		boolean changed = false;
		for (int i = 0; items != null && i < items.length && !cancelled; i++) {
			UiWidget item = items[i];
			if (item == null) {
				continue;
			}
			String src = item.getImageSrc();
			if (src != null) {
				byte[] data = (byte[]) loaded.get(src);
				if (data == null) {
					progress = progress < 6 ? progress + 1 : 6;
					data = fetchImage(src);
					if (data != null) {
						loaded.put(src, data);
					}
				}
				if (data != null && !cancelled) {
					try {
						item.setIcon(new SpriteImage(data));
						changed = true;
					} catch (Throwable t) {
					}
				}
			}
			if (item.subForm != null && loadImages(item.subForm.items, loaded)) {
				changed = true;
			}
		}
		return changed;
	}

	private byte[] fetchImage(String src) {
		HttpFetcher f = fetcher = HttpFetcher.createInstance();
		if (cancelled) {
			return null;
		}
		f.setRequest(src, 100, null, false);
		f.fetch();
		byte[] data = null;
		if (!cancelled && f.resultCode == 100 && "image".equals(f.getHeader("response-type"))) {
			data = (byte[]) f.getContent("byte");
		}
		f.closeStreams();
		return data;
	}

	/** Posts a request in the browser's request slot. */
	private void post(int target, int command) {
		owner.request.target = target;
		owner.request.command = command;
		owner.request.payload = null;
		owner.request.status = 100;
	}

	/** A stream's bytes, null for a null stream. */
	private static byte[] readAll(InputStream in) throws Exception {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** A query parameter's value, percent-decoded as UTF-8; "" when absent. */
	private static String param(String query, String name) {
		int start = 0;
		while (start < query.length()) {
			int end = query.indexOf('&', start);
			if (end < 0) {
				end = query.length();
			}
			if (query.startsWith(name + "=", start)) {
				String value = query.substring(start + name.length() + 1, end);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '%' && i + 2 < value.length() && Character.digit(value.charAt(i + 1), 16) >= 0 && Character.digit(value.charAt(i + 2), 16) >= 0) {
						out.write(Character.digit(value.charAt(i + 1), 16) << 4 | Character.digit(value.charAt(i + 2), 16));
						i += 2;
					} else if (c == '+') {
						out.write(' ');
					} else {
						try {
							byte[] b = String.valueOf(c).getBytes("UTF-8");
							out.write(b, 0, b.length);
						} catch (Exception e) {
						}
					}
				}
				return ContentTypeChecker.toText(out.toByteArray());
			}
			start = end + 1;
		}
		return "";
	}
}
