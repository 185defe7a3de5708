/*
 * Runs one of three background jobs chosen by action. Startup waits for AppCleanup.busy, restores
 * saved data from several record stores into Application.instance, queues any stored bt page,
 * probes the network and sets the browser's first request. Ping posts a statistic request to the
 * server host or fallback URL, waits on a PackReader for the reply and parses an ad list from it
 * into the static adCache. Ad refresh downloads that list's images and hands AdItems to the
 * carousel. Startup and ping signal the later jobs through MenuScreen.pendingSyncTasks, and every
 * action ends in release() and closing the connection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ServerSyncTask extends BackgroundTask {


	/**
	 * The job run() performs; a value matching none of the three TASK_ACTION constants makes run()
	 * only release and collect garbage.
	 */
	int action;


	/**
	 * Fetcher of the request in progress, held in a field so release() can cancel it and run() can
	 * close it at the end; downloadImage replaces it for each image.
	 */
	private HttpFetcher connection;
	/**
	 * Reader of the ping response stream; it is cleared before the ad text is parsed, so release()
	 * reaches it only while the stream is still being read.
	 */
	private PackReader reader;




	/**
	 * Ad list shared between tasks. [0] is the element data and [1] an array of five-slot entries
	 * {kind, link, text, image URL later replaced by its Image or null, Boolean done flag}. A
	 * ping fills it and a refresh consumes and clears it.
	 */
	private static Object[] adCache;
    public ServerSyncTask(int kind) {
        action = kind;
    }

    /**
     * Every path through the switch, including each cancellation and the labelled break, ends at
     * the release and close steps after it.
     */
    public final void run() {
        dispatch: switch (action) {
            default: {
                break;
            }
            case TASK_ACTION_STARTUP: {
                long startedAt = System.currentTimeMillis();
                // Waits in 100 ms steps until AppCleanup.busy is false, then sets it for the store
                // loads; an interrupted sleep is ignored and the loop simply checks again.
                while (AppCleanup.busy) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ex) { }
                }
                AppCleanup.busy = true;
                // loadUserStore sets btPending and loadMainStore sets accountList, accountIds and
                // keyBlob; both are read only after all the loads have finished.
                loadUserStore();
                loadKeyStore();
                loadMainStore();
                loadOutStore();
                loadCoStore();
                loadHiStore();
                loadBoStore();
                // A saved session needs the account list, the account ids and the key blob
                // together; only then is the carousel built and sessionReady set, which later
                // triggers the ping.
                if ((Application.instance.accountList != null) && (Application.instance.accountIds != null)) {
                    if (Application.instance.keyBlob != null) {
                        Application.instance.screens.carouselView.buildItems();
                        Application.instance.sessionReady = true;
                    }
                }
                if (Application.instance.btPending) {
                    Application.instance.btPending = false;
					// The bt record is read again here and decoded with ByteCodec when possible; a
					// decode failure keeps the raw bytes, unreadable text drops btPayload, and
					// otherwise the parsed page is queued in the browser canvas.
					byte[] storedBytes = ContentTypeChecker.loadBytes(ContentTypeChecker.recordName("bt"));
					try {
						storedBytes = ByteCodec.decode(storedBytes);
					} catch (Exception ex) { }
                    String btMarkup;
                    if ((btMarkup = ContentTypeChecker.toText(storedBytes)) == null) {
						Application.instance.btPayload = null;
						Application.instance.btPending = false;
					} else {
						FormContainer btContainer = new MarkupPageParser().parse(btMarkup.toCharArray(), null, true);
						HistoryEntry btAction = new HistoryEntry(null, btContainer);
						btAction.status = 500;
						Application.instance.screens.browserCanvas.setPendingEntry(btAction);
					}
                }
                // Cleared before the network probe, so the flag covers only the record store work.
                AppCleanup.busy = false;
                // The network probe picks the gateway or the direct connection for every later request.
                HttpFetcher.probeAndCreate();
                // Keep the startup screen visible for at least three seconds.
                if (System.currentTimeMillis() - startedAt < 3000L) {
                    try {
                        // For example, if loading and probing took 1200 ms, this sleeps another
                        // 1800 ms; the clock is read again, so time passed since the check also
                        // counts.
                        Thread.sleep(3000L - (System.currentTimeMillis() - startedAt));
                    } catch (InterruptedException ex) { }
                }
                Application.instance.startupStage = 1;
                // With a saved session the app server is known: the ping and its ads follow, once
                // the ticker is up to take them.
                if (Application.instance.sessionReady) {
                    MenuScreen.pendingSyncTasks[0] = true;
                }
                ReadState state = Application.instance.screens.browserCanvas.request;
                if (Application.instance.accountList != null) {
                    state.command = 2;
                    state.target = 7;
                } else {
                    state.command = 7;
                    state.payload = "login://login";
                    state.target = 8;
                }
                state.status = 100;
                break;
            }
            case TASK_ACTION_PING: {
                if ((Application.instance.serverHost != null) || (Application.instance.fallbackUrl != null)) {
                    if (isCancelled()) {
						break;
					}
                    StringBuffer payload;
                    (payload = new StringBuffer()).append("<c>");
                    payload.append(Application.instance.sessionXml());
                    payload.append(STAT_REQUEST_START);
                    payload.append(ContentTypeChecker.escapeXml(Application.instance.statisticId));
                    payload.append(STAT_ID_END);
                    payload.append(REQUEST_END);
                    if (isCancelled()) {
						break;
					}
                    connection = HttpFetcher.createInstance();
                    if (isCancelled()) {
						break;
					}
                    byte[] body = null;
                    try
                    {
                        // If UTF-8 encoding fails, body stays null and the request goes out
                        // without a body.
                        body = payload.toString().getBytes("UTF-8");
                    } catch (Exception ex) {}
                    // The server host is used when set, otherwise the fallback URL.
                    connection.setRequest((Application.instance.serverHost == null ? Application.instance.fallbackUrl : Application.instance.serverHost), 200, body, true);
                    if (isCancelled()) {
						break;
					}
                    connection.fetch();
                    // A result code other than 100 or a response-type other than app leaves the
                    // whole switch here, as the cancellation checks do, so pendingPage,
                    // pendingNotice and fallbackUrl keep their values and the ad flag below is not
                    // set.
                    if ((connection.resultCode != HTTP_RESULT_100) || !CONTENT_TYPE_APP.equals(connection.getHeader("response-type"))) {
                        break;
                    }
                    Object streamRef = connection.getContent("stream");
                    if (isCancelled()) {
						break;
					}
                    if (streamRef != null) {
                        // The reader is started and then polled every 10 ms until cancellation:
                        // state 1 ends the wait after any success part is handled, and state -1
                        // ends it with nothing parsed.
                        reader = new PackReader((InputStream)streamRef);
                        reader.start();
                        while (!isCancelled()) {
                            try
                            {
                                Thread.sleep(10L);
                            } catch (InterruptedException ex) { }
                            if (reader.state == 1) {
                                int idx;
                                if ((idx = reader.findSuccessIndex()) >= 0) {
                                    byte[] payloadBytes = reader.getData(idx);
                                    try
                                    {
                                        // A ByteCodec failure keeps the bytes as received.
                                        payloadBytes = ByteCodec.decode(payloadBytes);
                                    } catch (Exception ex) {}
                                    if (payloadBytes != null)
                                    {
                                        String responseText;
                                        if ((responseText = ContentTypeChecker.toText(payloadBytes)) != null) {
											if (isCancelled()) {
												// break dispatch leaves the whole switch, so a
												// cancel here also skips the pending-page reset and
												// the sync-task flag.
												break dispatch;
											}
                                            // Dropped before parsing, so release() no longer
                                            // reaches a finished reader.
                                            reader = null;
                                            parseAdResponse(responseText);
                                        }
                                    }
                                }
                                break;
                            }
                            if (reader.state == -1) {
                                break;
                            }
                        }
                    }
                    // Reached after the wait ends or when no stream came back; the fallback URL is
                    // discarded when no server host exists, so it serves a single ping.
                    Application.instance.pendingPage = null;
                    Application.instance.pendingNotice = null;
                    if (Application.instance.serverHost == null) {
                        Application.instance.fallbackUrl = null;
                    }
                }
                // Also reached when neither host nor fallback URL is known; any adCache, including
                // one a cancelled refresh left behind, flags the ad refresh.
                if (adCache != null) {
                    MenuScreen.pendingSyncTasks[1] = true;
                }
                break;
            }
            case TASK_ACTION_AD_REFRESH: {
                applyPendingAds();
                break;
            }
        }
        // release() cancels whatever is still running; the connection is then closed because a
        // failed downloadImage leaves its fetcher open.
        release();
        if (connection != null) {
            connection.closeStreams();
            connection = null;
        }
        System.gc();
    }

    private static final String STAT_REQUEST_START = "<k>stat</k><nd><type>statistic</type><id>";

	/**
	 * Extends the base release by cancelling the current fetch and releasing the reader, each only
	 * when present.
	 */
	public final void release() {
		super.release();
		if (connection != null) {
			connection.cancel();
		}
		if (reader != null) {
			reader.release();
		}
	}

	private static final String STATISTIC_AD = "statead";

	private static final String STAT_ID_END = "</id>";
	
	/**
	 * Scans the tokens after the first one, which is never matched. A type 3 token with value c
	 * ends the scan; a type 1 token k must be followed by a type 2 token adver or scanning stops;
	 * a type 1 token nd is parsed as an XmlElement, and each one of type statead replaces adCache,
	 * so the last wins. All other tokens are skipped.
	 */
	private static void parseAdResponse(String body) {
		Tokenizer tok;
		(tok = new Tokenizer(body.toCharArray())).next();
		while (tok.type != -1) {
			tok.next();
			if (tok.type != 1) {
				if (tok.type == 3 && "c".equals(tok.value)) { 
					return;
				}
				continue;
			}
			if (!"k".equals(tok.value)) {
				if ("nd".equals(tok.value))
				{
					XmlElement el = XmlElement.parse(tok);
					if (STATISTIC_AD.equals(el.type)) {
						// With no entries, [1] stays null and applyPendingAds only clears the
						// cache.
						adCache = new Object[2];
						adCache[0] = el.data;
						if (el.entries == null) {
							return;
						} else {
							// Slots for null entries stay null, and applyPendingAds drops the
							// whole cache on reaching one: with three entries whose middle one is
							// null, only the first entry's image is fetched and nothing is shown.
							Object[] arr =  new Object[el.entries.length];
							for (int i = 0; i < el.entries.length; i++) {
								if (el.entries[i] != null) {
									Object[] entry = new Object[5];
									entry[0] = el.entries[i].kind; 
									entry[1] = el.entries[i].link;
									entry[2] = el.entries[i].text;
									entry[3] = el.entries[i].imageUrl;
									// Stays false until applyPendingAds has tried to fetch the
									// image.
									entry[4] = new Boolean(false);
									arr[i] = entry;
								}
							}
							adCache[1] = arr;
						}
					}
					System.gc();
				}
				continue;
			}

			tok.next();
			// A k not followed by a type 2 token, or followed by any value other than adver, ends
			// parsing; ads cached before it stay.
			if (tok.type != 2) {
				break;
			}
			if (!("adver".equals(tok.value))) {
				return;
			}
		}
	}

	/**
	 * Makes two passes over adCache[1]: the first downloads each pending image and marks its entry
	 * done, the second builds one AdItem per entry for the carousel. A cancellation in the first
	 * pass returns with adCache kept, and the done flags let the next refresh skip images already
	 * fetched, whose slot now holds an Image or null instead of a URL.
	 */
	private void applyPendingAds() {
		if (isCancelled()) {
			return;
		}
		if (adCache != null) {
			if (adCache[1] != null) {
				Object[] arr;
				Object[] entry;
				int i;
				for (arr = (Object[]) adCache[1], i = 0; i < arr.length; i++) {
					if (arr[i] == null) {
						adCache = null;
						return;
					}
					if (((entry = (Object[]) arr[i])[3] != null) && (!((Boolean) entry[4]).booleanValue())) {
						if (isCancelled()) {
							return;
						}
						// A failed download stores null and the entry still counts as done, so it
						// is shown without an image.
						entry[3] = downloadImage((String) entry[3], true);
					}
					entry[4] = new Boolean(true);
				}
				AdItem[] adItems = new AdItem[arr.length];
				for (i = 0; i < arr.length; i++) {
					entry = (Object[]) arr[i];
					// An entry with a null kind drops the cache even after earlier items were
					// built, so nothing reaches the carousel.
					adItems[i] = new AdItem(null, ((entry[1] == null) ? null : (String) entry[1]));
					if (entry[0] == null) {
						adCache = null;
						return;
					} else if (AD_KIND_TEXT.equals(entry[0])) {
						adItems[i].setText(((entry[2] == null) ? null : (String) entry[2]));
					} else if (AD_KIND_ICON_TEXT.equals(entry[0])) {
						SpriteImage spriteImage = null;
						try {
							spriteImage = ((entry[3] == null) ? null : new SpriteImage((Image) entry[3]));
						} catch (Exception ex) { }
						adItems[i].setIconText(spriteImage, ((entry[2] == null) ? null : (String) entry[2]));
					} else {
						SpriteImage spriteImage = null;
						try {
							spriteImage = ((entry[3] == null) ? null : new SpriteImage((Image) entry[3]));
						} catch (Exception ex) { }
						adItems[i].setIcon(spriteImage);
					}
				}
				Application.instance.screens.carouselWidget.setItems(adItems);
			}
			// The cache is cleared once it has been used, whether or not a list was present.
			adCache = null;
		}
	}
	
	/**
	 * Fetches and decodes one image, storing the fetcher in connection so release() can cancel it
	 * mid-fetch. Returns null for a null URL, cancellation, a result code other than
	 * HTTP_RESULT_100, a response-type other than "image", missing content or undecodable bytes.
	 * Success closes the connection here; a failed one is closed by the next call or by run().
	 */
	private Object downloadImage(String imageUrl, boolean fetchOnly) {
		if (imageUrl == null) {
			return null;
		}
        byte[] bytes;
		Object chunk;
		// A previous fetch that failed was left open, so its streams are closed before a new
		// fetcher replaces it.
		if (connection != null) {
			connection.closeStreams();
		}
		connection = HttpFetcher.createInstance();
        if (isCancelled()) {
			return null;
		}
        connection.setRequest(imageUrl, HTTP_RESULT_100, null, true);
        if (isCancelled()) {
			return null;
		}
        connection.fetch();
        if (connection.resultCode != HTTP_RESULT_100) {
			return null;
		}
        if (!CONTENT_TYPE_IMAGE.equals(connection.getHeader("response-type"))) {
			return null;
		}
        if ((chunk = connection.getContent("byte")) == null) {
			return null;
		}
        connection.closeStreams();
        connection = null;
        bytes = ((byte[]) chunk);
        Image img = null;
        try
        {
            // Bytes the platform cannot decode give a null result.
            img = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) { }
        System.gc();
        return img;
    }

	private static final String REQUEST_END = "</nd></c>";

	private static final String AD_KIND_TEXT = "0";

	private static final String AD_KIND_ICON_TEXT = "1";

	private static final String CONTENT_TYPE_APP = "app";

	private static final String CONTENT_TYPE_IMAGE = "image";

	/**
	 * Without keysSet the fixed default codes are installed and no store is touched. Otherwise the
	 * newest key record is read as an int array; if the key store is empty it is deleted, the
	 * record is taken from the legacy keya store, which is then deleted as well, and is copied
	 * into a fresh key store before use.
	 */
	private void loadKeyStore() {
        if (!Application.instance.keysSet) {
			Application.instance.setKeyCodes(new int[] { -6, -2, -5, -7, -1, -3, -4 });
		} else {
			RecordStore store = null;
			ByteArrayInputStream bais = null;
			String storeName = ContentTypeChecker.recordName(STORE_NAME_KEY);
			byte[] bytes = null;
			boolean fallback = false;
			try
			{
				store = RecordStore.openRecordStore(storeName, true, slot, false);
				if (store.getNumRecords() < 1) {
					fallback = true;
					closeStore(store, storeName);
					store = null;
				}
				// An empty primary store falls back to the legacy backup store.
				if (fallback) {
					storeName = "keya";
					// keya is opened with creation allowed, so when it is absent it is created
					// empty and the method returns with it closed but kept.
					store = RecordStore.openRecordStore("keya", true, slot, false);
				}
				if (fallback && (store.getNumRecords() < 1)) {
					return;
				} else {
					if (fallback) {
						// The newest record is taken as the next ID minus one, so records 1 to 3
						// give record 3; if that ID was deleted, getRecord throws and the catch
						// deletes the store.
						bytes = store.getRecord(store.getNextRecordID() - 1);
						closeStore(store, storeName);
						store = null;
					}
					if (bytes != null) {
						storeName = ContentTypeChecker.recordName(STORE_NAME_KEY);
						store = RecordStore.openRecordStore(storeName, true, slot, false);
						store.addRecord(bytes, 0, bytes.length);
						bais = new ByteArrayInputStream(bytes);
					}
					if (bais == null) {
						bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
					}
					Application.instance.setKeyCodes(DataStreams.readIntArray(bais));
				}
			}
			catch (Throwable t)
			{
				// Any failure deletes the store named at that moment, primary or legacy; store is
				// nulled so the finally block closes only the stream.
				closeStore(store, storeName);
				store = null;
			}
			finally
			{
				closeQuietly(store, bais);
			}
		}
	}
	
	/** Passed as the authmode of openRecordStore: no other suite can open the stores. */
	private static final int slot = RecordStore.AUTHMODE_PRIVATE;
	
	/**
	 * Restores user fields from the us store, migrating from usa when it is empty as loadKeyStore
	 * does, then derives autoLogin and btPending; the na and bt checks run first and do not depend
	 * on this store.
	 */
	private void loadUserStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		boolean hasNa = hasNaRecord();
		boolean hasBt = hasBtRecord();
		String storeName = ContentTypeChecker.recordName(STORE_NAME_US);
		byte[] bytes = null;
		boolean fallback = false;
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				closeStore(store, storeName);
				store = null;
				fallback = true;
			}
			if (fallback) {
				storeName = "usa";
				// usa is opened without creation, so a missing legacy store throws into the catch,
				// whose delete of it fails quietly.
				store = RecordStore.openRecordStore("usa", false, slot, false);
			}
			if (fallback && (store.getNumRecords() < 1)) {
				return;
			} else {
				if (fallback) {
					bytes = store.getRecord(store.getNextRecordID() - 1);
					closeStore(store, storeName);
					store = null;
				}
				if (bytes != null) {
					storeName = ContentTypeChecker.recordName(STORE_NAME_US);
					store = RecordStore.openRecordStore(storeName, true, slot, false);
					store.addRecord(bytes, 0, bytes.length);
					bais = new ByteArrayInputStream(bytes);
				}
				if (bais == null) {
					bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				}
				// The read order is the record's layout, so it cannot change without breaking
				// records already stored.
				Application.instance.statisticId = DataStreams.readString(bais);
				Application.instance.userToken = DataStreams.readString(bais);
				Application.instance.savedList = DataStreams.readStringArray(bais);
				Application.instance.savedUser = DataStreams.readString(bais);
				Application.instance.btPayload = DataStreams.readString(bais);
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
        // Auto login needs a non-empty saved user and a record in the na store, otherwise
        // savedUser is cleared; the bt page follows the same rule with the bt store.
        if ((Application.instance.savedUser != null) && (Application.instance.savedUser.length() > 0) && hasNa) {
			Application.instance.autoLogin = true;
		} else {
			Application.instance.savedUser = null;
		}
		if ((Application.instance.btPayload != null) && (Application.instance.btPayload.length() > 0) && hasBt) {
			Application.instance.btPending = true;
		} else {
			Application.instance.btPayload = null;
		}
	}
	
	/**
	 * Reports whether the na store holds any record; the store is created if absent, and when it
	 * is empty the legacy naa store is deleted. Any failure deletes the na store and reports
	 * false.
	 */
	private boolean hasNaRecord() {
		boolean hasRecord = false;
		RecordStore store = null;
		String storeName = ContentTypeChecker.recordName("na");
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				RecordStore.deleteRecordStore("naa");
			} else {
				hasRecord = true;
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, null);
		}
		return hasRecord;
	}
	
	/**
	 * Same check as hasNaRecord, for the bt store and the legacy bta store.
	 */
	private boolean hasBtRecord() {
		boolean hasRecord = false;
		RecordStore store = null;
		String storeName = ContentTypeChecker.recordName("bt");
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				RecordStore.deleteRecordStore("bta");
			} else {
				hasRecord = true;
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, null);
		}
		return hasRecord;
	}
	
	/**
	 * Reads the newest ms record through readMainRecord; an empty store deletes the legacy msa
	 * store instead. A failure part-way keeps the fields already assigned and deletes the ms
	 * store.
	 */
	private void loadMainStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		String storeName = ContentTypeChecker.recordName(STORE_NAME_MS);
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				RecordStore.deleteRecordStore("msa");
				return;
			} else {
				bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				readMainRecord(bais);
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
	}
	
	/**
	 * Reads the "ms" record's fields, as the store keeps them and as sign-in receives them.
	 */
	static void readMainRecord(InputStream in) throws IOException {
		Application.instance.serverHost = DataStreams.readString(in);
		Application.instance.keyBlob = DataStreams.readBytes(in);
		Application.instance.keyVersion = DataStreams.readInt(in);
		Application.instance.accountList = DataStreams.readStringArray(in);
		Application.instance.accountNames = DataStreams.readStringArray(in);
		Application.instance.accountIds = DataStreams.readIntArray(in);
		Application.instance.lastLogin = DataStreams.readString(in);
		Application.instance.cachedBytes = DataStreams.readBytes(in);
		Application.instance.pageIds = DataStreams.readIntArray(in);
		Application.instance.menuLabels = DataStreams.readStringArray(in);
		Application.instance.menuUrls = DataStreams.readStringArray(in);
	}

	private void loadOutStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		String storeName = ContentTypeChecker.recordName(STORE_NAME_OUT);
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				RecordStore.deleteRecordStore("outa");
			} else {
				bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				// monthBytes is restored only when the record's first int equals the current Clock
				// month; otherwise it is left unchanged.
				if (DataStreams.readInt(bais) == Clock.getInstance().month) {
					Application.instance.monthBytes = DataStreams.readInt(bais);
				}
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
	}

	/**
	 * The newest hi record's string goes to bookmarkScreen.restoreEntries with true; an empty
	 * store deletes the legacy hia store.
	 */
	private void loadHiStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		String storeName = ContentTypeChecker.recordName(STORE_NAME_HI);
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				RecordStore.deleteRecordStore("hia");
			} else {
				bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				Application.instance.screens.bookmarkScreen.restoreEntries(true, DataStreams.readString(bais));
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
	}

	private static final String STORE_NAME_KEY = "key";

	private static final String STORE_NAME_US = "us";

	/**
	 * Same migration as loadUserStore, with boa as the legacy store; the string goes to
	 * bookmarkScreen.restoreEntries with false, where loadHiStore passes true.
	 */
	private void loadBoStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		String storeName = ContentTypeChecker.recordName(STORE_NAME_BO);
		byte[] bytes = null;
		boolean fallback = false;
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				closeStore(store, storeName);
				store = null;
				fallback = true;
			}
			if (fallback) {
				storeName = "boa";
				store = RecordStore.openRecordStore("boa", false, slot, false);
			}
			if (fallback && (store.getNumRecords() < 1)) {
				return;
			} else {
				if (fallback) {
					bytes = store.getRecord(store.getNextRecordID() - 1);
					closeStore(store, storeName);
					store = null;
				}
				if (bytes != null) {
					storeName = ContentTypeChecker.recordName(STORE_NAME_BO);
					store = RecordStore.openRecordStore(storeName, true, slot, false);
					store.addRecord(bytes, 0, bytes.length);
					bais = new ByteArrayInputStream(bytes);
				}
				if (bais == null) {
					bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				}
				Application.instance.screens.bookmarkScreen.restoreEntries(false, DataStreams.readString(bais));
			}
		}
		catch (Throwable t)
		{
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
	}

	private static final String STORE_NAME_BO = "bo";

	private static final String STORE_NAME_HI = "hi";

	private static final String STORE_NAME_OUT = "out";

	private static final String STORE_NAME_MS = "ms";

	/**
	 * An empty co store resets the settings, clears settingsChanged and deletes the legacy coa
	 * store; a failed read also calls clearSettings, after some fields may already have been set,
	 * and deletes co.
	 */
	private void loadCoStore() {
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		String storeName = ContentTypeChecker.recordName(STORE_NAME_CO);
		try
		{
			store = RecordStore.openRecordStore(storeName, true, slot, false);
			if (store.getNumRecords() < 1) {
				Application.instance.clearSettings();
				Application.instance.settingsChanged = false;
				RecordStore.deleteRecordStore("coa");
			} else {
				bais = new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1));
				Application.instance.timeoutContinue = DataStreams.readBoolean(bais);
				Application.instance.receivePictures = DataStreams.readBoolean(bais);
				Application.instance.fontSize = DataStreams.readInt(bais);
				// The font is marked dirty right after fontSize is read.
				BrowserCanvas.markFontDirty();
				Application.instance.fullscreen = DataStreams.readBoolean(bais);
				Application.instance.effectsOn = DataStreams.readBoolean(bais);
				Application.instance.musicBufferBytes = DataStreams.readInt(bais);
				Application.instance.musicDownloads = DataStreams.readBoolean(bais);
				Application.instance.setTheme(DataStreams.readInt(bais));
				Application.instance.musicCompression = DataStreams.readBoolean(bais);
				Application.instance.cachedPages = DataStreams.readInt(bais);
				// Fewer than 1 cached page falls back to 2.
				Application.instance.cachedPages = Application.instance.cachedPages < 1 ? 2 : Application.instance.cachedPages;
				Application.instance.sendBulkId = DataStreams.readBoolean(bais);
			}
		}
		catch (Throwable t)
		{
			Application.instance.clearSettings();
			closeStore(store, storeName);
			store = null;
		}
		finally
		{
			closeQuietly(store, bais);
		}
	}

	private static final String STORE_NAME_CO = "co";

	private static final int HTTP_RESULT_100 = 100;


	private static final int TASK_ACTION_PING = 500;

	private static final int TASK_ACTION_AD_REFRESH = 600;

	private static final int TASK_ACTION_STARTUP = 100;

	/**
	 * Closes the store if it is open, then deletes the named store, ignoring failure in both;
	 * closing comes first because the record store API refuses to delete a store that is still
	 * open. A null name does nothing, not even the close. The loaders use it to discard an empty
	 * or unreadable store.
	 */
	private static void closeStore(RecordStore recordStore, String recordName)
	{
		if (recordName == null) {
			return;
		}
		if (recordStore != null) {
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception ex) { }
		}
		try
		{
			RecordStore.deleteRecordStore(recordName);
		}
		catch (Exception ex) { }
	}
	
	/**
	 * Closes whichever of the two is non-null, ignoring failures and deleting nothing.
	 */
	private static void closeQuietly(RecordStore recordStore, InputStream inputStream)
	{
		if (recordStore != null) {
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception ex) { }
		}
		if (inputStream != null) {
			try
			{
				inputStream.close();
			}
			catch (Exception ex) { }
		}
	}
	
}
