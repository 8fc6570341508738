package com.raldevik.util.logging;

import com.raldevik.util.logging.utils.RotatableLogTable;
import com.raldevik.util.text.TextManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * StandardLogTable is a low level implementation class responsible for writing 
 * a single Standard log table.  The file base name passed to the constructor is the 
 * common prefix of the primary index file, secondary index file, and data file.  All
 * by themselves, these three files would comprise a valid log table.  A StandardLogTable's
 * log() methods won't actually succeed until there is an active table session, which
 * is started with setActive().  Only one active session is allowed at a time.  Log
 * records may be read at any time.  When a StandardLogTable is finished logging,
 * ie, when a new table is rolled, it must call setInactive().  When a log table
 * is deleted, as a result of being rolled or aged, it must first call setInactive()
 * and then call deleteFiles().
 **/

class StandardLogTable extends StandardLogTableReader implements RotatableLogTable {

	protected ActiveTableSession activeSession;
	private static TextManager errors = Package.errors;
	protected boolean markForDelete = false;
	protected long maxSyncDelay;
	protected long lastSyncMillis;

	StandardLogTable(StandardLogBundleBase parent, String baseName, String extension) throws IOException {
		// Opens an existing table for writing later: no files are created and a maxSyncDelay of -1
		// starts no sync thread.
		this(parent, baseName, false, -1, extension);
	}

	StandardLogTable(StandardLogBundleBase parent, String baseName, boolean createFiles, long maxSyncDelay, String extension) throws IOException {
		super(parent, baseName);
		this.maxSyncDelay = maxSyncDelay;
		if (createFiles) { createFiles(extension); }
	}

	/**
	 * Order matters: each index is built on the file made just before it, so data comes first and
	 * primary last.
	 */
	private void createFiles(String extension) throws IOException {
		long startingLogNow = System.currentTimeMillis();
		data = new StandardDataFile(true, baseName, this, extension);
		secondary = new StandardSecondaryIndex(true, baseName, this, data);
		primary = new StandardPrimaryIndex(startingLogNow, true, baseName, this, secondary);
		startTime = primary.getStartTime();
		lastSyncMillis = System.currentTimeMillis();
		// Activation runs only after all three files exist, so log() cannot reach a half-built
		// table.
		setActive();
	}

	public synchronized void log(LogEntryId id, int type, byte[] data, Map properties) throws IOException {
		if (activeSession == null) {
			throw new IllegalStateException(errors.getText("Standard-Illegal-Exception5"));
		}
		activeSession.log(id, type, data, properties);
	}

	/**
	 * A Standard table never removes single entries; both delete methods always throw.
	 */
	public void deleteEntry(LogEntry entry) { throw new RuntimeException(errors.getText("Standard-Runtime-Exception")); }

	public void deleteAll() { throw new RuntimeException(errors.getText("Standard-Runtime-Exception")); }

	/**
	 * On IOException lastSyncMillis keeps its old value, so the sync thread finds the sync still
	 * overdue and tries again on its next pass.
	 */
	boolean sync() {
		try {
			data.sync();
			secondary.sync();
			primary.sync();
			lastSyncMillis = System.currentTimeMillis();
			return true;
		} catch (IOException ex) {
			logger.log(Level.FINE, "Exception syncing files for table " + baseName, ex);
			return false;
		}
	}

	/**
	 * While any session is open, deletion is only marked; endSession or setInactive deletes the
	 * files once the count falls to zero.
	 */
	synchronized void deleteFiles() {
		if (sessionCount == 0) {
			if (primary != null) { primary.delete(); }
			if (secondary != null) { secondary.delete(); }
			if (data != null) { data.delete(); }
		} else { 
				markForDelete = true;
		}
	}

	protected synchronized void endSession() {
		super.endSession();
		if (sessionCount <= 0) {
			checkDeferredCleanup();
		}
	}

	private void checkDeferredCleanup() {
		if (markForDelete) {
			deleteFiles();
			markForDelete = false;
		}
	}

	public boolean isActive() {
		return (activeSession != null);
	}

	/**
	 * The active session counts as an open session, so the files cannot be deleted while the table
	 * is writing.
	 */
	protected synchronized void setActive() {
		if (activeSession != null) {
			throw new IllegalStateException(errors.getText("Standard-Illegal-Exception6"));
		}
		activeSession = new ActiveTableSession(maxSyncDelay);
		session = activeSession;
		sessionCount += 1;
	}

	/**
	 * Does nothing if no session is active. Readers then get a plain TableSession, so the table
	 * stays readable after writing stops.
	 */
	protected synchronized void setInactive() {
		if (activeSession != null) {
			activeSession.setInactive();
			session = new TableSession();
			activeSession = null;
			sessionCount -= 1;
			checkDeferredCleanup();
		}
	}

	/**
		A writer never refreshes its table; it keeps its own indexes current.
	*/

	protected boolean refreshTable() {
		return false;
	}

	class ActiveTableSession extends TableSession {

		protected long maxSyncDelay;
		protected SyncSupport syncer;
		protected Thread syncThread;

		ActiveTableSession() {
			this(-1L);
		}

		/**
		 * maxSyncDelay above zero starts a daemon sync thread; zero syncs after every log call; a
		 * negative value does neither.
		 */
		ActiveTableSession(long maxSyncDelay) {
			super();
			this.maxSyncDelay = maxSyncDelay;
			if (this.maxSyncDelay > 0) {
				String threadName = "StandardLogTable Sync Thread (" + this.maxSyncDelay + "ms)";
				syncer = new SyncSupport(StandardLogTable.this, this.maxSyncDelay);
				syncThread = new Thread(syncer, threadName);
				syncThread.setDaemon(true);
				logger.fine(">>>>>>>>>>>>>>>>>>>>> ActiveTableSession starting Syncer Thread ...");
				syncThread.start();
			}
		}

		/**
			When properties are requested from an ActiveTableSession, the properties
			should be those of the directory itself, not just the log table properties
		*/

		synchronized Map getProperties() {
			// Inside a StandardLogBundle these are the bundle's fixed properties; otherwise a new
			// empty map is returned on every call.
			if (parent instanceof StandardLogBundle) {
				return ((StandardLogBundle)parent).getFixedProperties();
			} else {
				return new HashMap();
			}
		}

		synchronized void log(LogEntryId id, int entryType, byte[] buffer, Map properties) throws IOException {
			if (activeSession == null) { 
				throw new IllegalStateException(errors.getText("Standard-Illegal-Exception5"));
			}
			// The cast comes before any write, so an id of another type fails with nothing
			// written.
			StandardLogEntryId sid = (StandardLogEntryId)id;
			long dataOffset = data.writeEntry(id, entryType, properties, buffer);
			// Each write needs the offset returned by the previous one, so data, secondary and
			// primary must be written in this order. The buffer must be non-null because its
			// length is recorded.
			long indexOffset = secondary.writeEntry(sid, entryType, dataOffset, buffer.length, properties);
			primary.writeEntry(sid, indexOffset, entryType);
			// The writer keeps these counters in memory because its refreshTable never reloads
			// them from the index.
			lastEntryTime = id.getLogTime();
			lastIndex++;
			if (maxSyncDelay == 0) { sync(); }
		}

		synchronized void setInactive() {
			if (syncer != null) {
				syncer.stop();
				// Interrupting wakes the sleeping thread, so it exits at once instead of waiting
				// out a full delay.
				syncThread.interrupt();
				syncer = null;
				syncThread = null;
				logger.fine(">>>>>>>>>>>>>>>>>>>>> ActiveTableSession stopped Syncer Thread ...");
			}
			if (primary != null) { primary.setInactive(); }
			if (secondary != null) { secondary.setInactive(); }
			if (data != null) { data.setInactive(); }
		}

		synchronized long getLastEntryTime() {
			return lastEntryTime;
		}

		/**
		 * A writing session starts from an empty count instead of reading the index.
		 */
		protected void initLast() {
			lastIndex = 0;
			lastEntryTime = 0;
		}

		class SyncSupport implements Runnable {
			private StandardLogTable logTab;
			private long maxSyncDelay;
			private volatile boolean keepGoing;
			SyncSupport(StandardLogTable logTab, long maxSyncDelay) {
				this.logTab = logTab;
				this.maxSyncDelay = maxSyncDelay;
				this.keepGoing = true;
			}
			public void stop() {
				keepGoing = false;
			}
			public void run() {
				logger.fine(">>>>>>>>>>>>>>>>>>>>> Syncer Thread running ...");
				long sleepAmount = maxSyncDelay;
				while (keepGoing) {
					try {
						Thread.sleep(sleepAmount);
					} catch (ThreadDeath dieEx) { 
						// Ignore these errors while dying
					} catch (InterruptedException ex2) {
						break;
					}
					// If a sync happened recently, sleep only the remainder: with a 1000 ms delay
					// and a sync 300 ms ago, overdue is -700 and the next sleep is 700 ms.
					long msSinceLastSync = System.currentTimeMillis() - logTab.lastSyncMillis;
					long msOverdue = msSinceLastSync - maxSyncDelay;
					if (msOverdue >= 0) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Syncer thread is syncing log table (sync overdue by " + msOverdue + " ms) ...");
						}
						logTab.sync();
						sleepAmount = maxSyncDelay;
					} else {
						sleepAmount = -((int)msOverdue);
					}
				}
				logger.fine(">>>>>>>>>>>>>>>>>>>>> Syncer Thread stopping ...");
			}
		}
	}
}
