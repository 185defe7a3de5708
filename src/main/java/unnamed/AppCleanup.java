package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Background task that rewrites one group of record stores, chosen by the mode passed in. Modes
 * 100, 200, 300, 400, 500 and 700 each save something; any other mode saves nothing but still
 * waits for and releases the busy flag.
 */
public final class AppCleanup extends BackgroundTask {
    private MenuScreen owner;
    private int mode;
    /**
     * Shared by every instance. While it is set, run() and runExclusive() poll every 100 ms before
     * touching the stores.
     */
    public static boolean busy;

    public AppCleanup(MenuScreen o, int m) {
        this.mode = m;
        this.owner = o;
    }

    public AppCleanup() {
    }

    public final void run() {
        // Only one task may write the record stores at a time.
        while (true) {
            if (busy) {
                try {
                    Thread.sleep(100);
                } catch (Throwable th) {
                }
            } else {
                break;
            }
        }
        // The flag is set only after the wait loop ends, so the check and the set are two separate
        // steps.
        busy = true;
        // Each store is deleted and written anew as a single record; a failed write removes it again.
        switch (this.mode) {
            case 100: {
                String storeName = ContentTypeChecker.recordName("us");
                try {
                    // Deleting first means a store never holds more than one record. A failed
                    // delete, for example when no store exists yet, is ignored.
                    RecordStore.deleteRecordStore(storeName);
                } catch (Throwable th) {
                }
                ByteArrayOutputStream byteArrayOutputStream = null;
                RecordStore recordStore = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    DataStreams.writeString(Application.instance.statisticId, byteArrayOutputStream);
                    DataStreams.writeString(Application.instance.userToken, byteArrayOutputStream);
                    DataStreams.writeStringArray(Application.instance.savedList, byteArrayOutputStream);
                    DataStreams.writeString(Application.instance.savedUser, byteArrayOutputStream);
                    DataStreams.writeString(Application.instance.btPayload, byteArrayOutputStream);
                    // Creates the store if it is missing, private to the program and not writable by
                    // other suites.
                    recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                } catch (Throwable th) {
                    // Closes and deletes the store so a failed write leaves no store behind.
                    // Setting the reference to null stops the finally block from closing it a
                    // second time.
                    cleanupStore(recordStore, storeName);
                    recordStore = null;
                } finally {
                    if (recordStore != null) {
                        try {
                            recordStore.closeRecordStore();
                        } catch (Throwable th) {
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (Throwable th) {
                        }
                    }
                }
                break;
            }
            case 200: {
                String storeName = ContentTypeChecker.recordName("ms");
                try {
                    RecordStore.deleteRecordStore(storeName);
                } catch (Throwable th) {
                }
                ByteArrayOutputStream byteArrayOutputStream = null;
                RecordStore recordStore = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    DataStreams.writeString(Application.instance.serverHost, byteArrayOutputStream);
                    DataStreams.writeBytes(Application.instance.keyBlob, byteArrayOutputStream);
                    DataStreams.writeInt(Application.instance.keyVersion, byteArrayOutputStream);
                    DataStreams.writeStringArray(Application.instance.accountList, byteArrayOutputStream);
                    DataStreams.writeStringArray(Application.instance.accountNames, byteArrayOutputStream);
                    DataStreams.writeIntArray(Application.instance.accountIds, byteArrayOutputStream);
                    DataStreams.writeString(Application.instance.lastLogin, byteArrayOutputStream);
                    DataStreams.writeBytes(Application.instance.cachedBytes, byteArrayOutputStream);
                    DataStreams.writeIntArray(Application.instance.pageIds, byteArrayOutputStream);
                    DataStreams.writeStringArray(Application.instance.menuLabels, byteArrayOutputStream);
                    DataStreams.writeStringArray(Application.instance.menuUrls, byteArrayOutputStream);
                    recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                } catch (Throwable th) {
                    cleanupStore(recordStore, storeName);
                    recordStore = null;
                } finally {
                    if (recordStore != null) {
                        try {
                            recordStore.closeRecordStore();
                        } catch (Throwable th) {
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (Throwable th) {
                        }
                    }
                }
                break;
            }
            case 300: {
                // Each pending entry is saved only when one is queued. The two entries are saved
                // independently, so a failure with one does not stop the other.
                if (Application.instance.pendingNa != null) {
                    String storeName = ContentTypeChecker.recordName("na");
                    try {
                        RecordStore.deleteRecordStore(storeName);
                    } catch (Throwable th) {
                    }
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    RecordStore recordStore = null;
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        DataStreams.writeString(Application.instance.pendingNa, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                        recordStore.addRecord(data, 0, data.length);
                        // Set only after addRecord succeeds.
                        Application.instance.naSaved = true;
                    } catch (Throwable th) {
                        cleanupStore(recordStore, storeName);
                        recordStore = null;
                        // On failure the saved flag is cleared and savedUser is discarded along
                        // with the store.
                        Application.instance.naSaved = false;
                        Application.instance.savedUser = null;
                    } finally {
                        if (recordStore != null) {
                            try {
                                recordStore.closeRecordStore();
                            } catch (Throwable th) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (Throwable th) {
                            }
                        }
                        // The pending entry is cleared even when the write failed, so a failed
                        // save is not retried by a later run.
                        Application.instance.pendingNa = null;
                    }
                }
                if (Application.instance.pendingBt != null) {
                    String storeName = ContentTypeChecker.recordName("bt");
                    try {
                        RecordStore.deleteRecordStore(storeName);
                    } catch (Throwable th) {
                    }
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    RecordStore recordStore = null;
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        DataStreams.writeBytes(Application.instance.pendingBt, byteArrayOutputStream);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                        recordStore.addRecord(data, 0, data.length);
                        Application.instance.btSaved = true;
                    } catch (Throwable th) {
                        cleanupStore(recordStore, storeName);
                        recordStore = null;
                        Application.instance.btSaved = false;
                        Application.instance.btPayload = null;
                    } finally {
                        if (recordStore != null) {
                            try {
                                recordStore.closeRecordStore();
                            } catch (Throwable th) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (Throwable th) {
                            }
                        }
                        Application.instance.pendingBt = null;
                    }
                }
                break;
            }
            case 400: {
                // With no key data the existing store is left untouched rather than deleted.
                if (Application.instance.keyData != null) {
                    String storeName = ContentTypeChecker.recordName("key");
                    try {
                        RecordStore.deleteRecordStore(storeName);
                    } catch (Throwable th) {
                    }
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    RecordStore recordStore = null;
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        DataStreams.writeIntArray(Application.instance.keyData, byteArrayOutputStream);
                        recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                        byte[] data = byteArrayOutputStream.toByteArray();
                        recordStore.addRecord(data, 0, data.length);
                    } catch (Throwable th) {
                        cleanupStore(recordStore, storeName);
                        recordStore = null;
                    } finally {
                        if (recordStore != null) {
                            try {
                                recordStore.closeRecordStore();
                            } catch (Throwable th) {
                            }
                        }
                        if (byteArrayOutputStream != null) {
                            try {
                                byteArrayOutputStream.close();
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
                break;
            }
            case 500:
                saveState();
                break;
            case 700: {
                String storeName = ContentTypeChecker.recordName("bo");
                try {
                    RecordStore.deleteRecordStore(storeName);
                } catch (Throwable th) {
                }
                ByteArrayOutputStream byteArrayOutputStream = null;
                RecordStore recordStore = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // Writes serializeEntries(false), while saveState writes serializeEntries(true) to the "hi" store.
                    DataStreams.writeString(Application.instance.screens.bookmarkScreen.serializeEntries(false), byteArrayOutputStream);
                    recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
                    byte[] data = byteArrayOutputStream.toByteArray();
                    recordStore.addRecord(data, 0, data.length);
                } catch (Throwable th) {
                    cleanupStore(recordStore, storeName);
                    recordStore = null;
                } finally {
                    if (recordStore != null) {
                        try {
                            recordStore.closeRecordStore();
                        } catch (Throwable th) {
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (Throwable th) {
                        }
                    }
                }
                break;
            }
        }
        try {
            // The busy flag stays held for 500 ms after the last write. Only then is it released,
            // the owner's worker reference cleared, and onFinished called.
            Thread.sleep(500);
        } catch (Throwable th) {
        }
        busy = false;
        this.owner.worker = null;
        onFinished();
        System.gc();
    }

    /**
     * Saves the "out" and "hi" stores every time. It saves "co" only when settingsChanged is
     * set. Each store is written the same way as in run(), and a failure with one store does not
     * stop the next.
     */
    private void saveState() {
        String storeName = ContentTypeChecker.recordName("out");
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Throwable th) {
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        RecordStore recordStore = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            DataStreams.writeInt(Clock.getInstance().month, byteArrayOutputStream);
            // The sum of the three counters is narrowed to int before it is written.
            DataStreams.writeInt((int) (Application.instance.downloadBytes + Application.instance.uploadBytes + Application.instance.monthBytes), byteArrayOutputStream);
            recordStore = RecordStore.openRecordStore(storeName, true, RecordStore.AUTHMODE_PRIVATE, false);
            byte[] data = byteArrayOutputStream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
        } catch (Throwable th) {
            cleanupStore(recordStore, storeName);
            recordStore = null;
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Throwable th) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Throwable th) {
                }
            }
        }
        String storeName2 = ContentTypeChecker.recordName("hi");
        try {
            RecordStore.deleteRecordStore(storeName2);
        } catch (Throwable th) {
        }
        RecordStore recordStore2 = null;
        ByteArrayOutputStream byteArrayOutputStream2 = null;
        try {
            byteArrayOutputStream2 = new ByteArrayOutputStream();
            DataStreams.writeString(Application.instance.screens.bookmarkScreen.serializeEntries(true), byteArrayOutputStream2);
            recordStore2 = RecordStore.openRecordStore(storeName2, true, RecordStore.AUTHMODE_PRIVATE, false);
            byte[] data = byteArrayOutputStream2.toByteArray();
            recordStore2.addRecord(data, 0, data.length);
        } catch (Throwable th) {
            cleanupStore(recordStore2, storeName2);
            recordStore2 = null;
        } finally {
            if (recordStore2 != null) {
                try {
                    recordStore2.closeRecordStore();
                } catch (Throwable th) {
                }
            }
            if (byteArrayOutputStream2 != null) {
                try {
                    byteArrayOutputStream2.close();
                } catch (Throwable th) {
                }
            }
        }
        // Skipping "co" when nothing has changed keeps the last stored copy.
        if (Application.instance.settingsChanged) {
            String storeName3 = ContentTypeChecker.recordName("co");
            try {
                RecordStore.deleteRecordStore(storeName3);
            } catch (Throwable th) {
            }
            RecordStore recordStore3 = null;
            ByteArrayOutputStream byteArrayOutputStream3 = null;
            try {
                byteArrayOutputStream3 = new ByteArrayOutputStream();
                DataStreams.writeBoolean(Application.instance.timeoutContinue, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.receivePictures, byteArrayOutputStream3);
                DataStreams.writeInt(Application.instance.fontSize, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.fullscreen, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.effectsOn, byteArrayOutputStream3);
                DataStreams.writeInt(Application.instance.musicBufferBytes, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.musicDownloads, byteArrayOutputStream3);
                DataStreams.writeInt(Application.instance.themeId, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.musicCompression, byteArrayOutputStream3);
                DataStreams.writeInt(Application.instance.cachedPages, byteArrayOutputStream3);
                DataStreams.writeBoolean(Application.instance.sendBulkId, byteArrayOutputStream3);
                byte[] data = byteArrayOutputStream3.toByteArray();
                recordStore3 = RecordStore.openRecordStore(storeName3, true, RecordStore.AUTHMODE_PRIVATE, false);
                recordStore3.addRecord(data, 0, data.length);
            } catch (Throwable th) {
                cleanupStore(recordStore3, storeName3);
                recordStore3 = null;
            } finally {
                if (recordStore3 != null) {
                    try {
                        recordStore3.closeRecordStore();
                    } catch (Throwable th) {
                    }
                }
                if (byteArrayOutputStream3 != null) {
                    try {
                        byteArrayOutputStream3.close();
                    } catch (Throwable th) {
                    }
                }
            }
            // Cleared whether or not the write succeeded.
            Application.instance.settingsChanged = false;
        }
        // Set unconditionally, even if one of the writes above failed and its store was deleted.
        Application.instance.stateSaved = true;
    }

    /**
     * Saves state on the caller's thread once no other task holds the flag. It leaves busy set
     * afterwards, so any later run() keeps waiting.
     */
    public final void runExclusive() {
        while (busy) {
            try {
                Thread.sleep(100);
            } catch (Throwable th) {
            }
        }
        busy = true;
        saveState();
    }

    /**
     * Accepts null for either argument. The store is closed before it is deleted, because MIDP
     * refuses to delete a record store that is still open.
     */
    private static void cleanupStore(RecordStore recordStore, String name) {
        if (recordStore != null || name != null) {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Throwable th) {
                }
            }
            if (name != null) {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (Throwable th2) {
                }
            }
        }
    }
}
