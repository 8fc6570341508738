/*
 * Represents a log file on disk that several users share through a reference count. open() creates
 * the BufferedLogFile lazily, read-write if active and read-only otherwise, and each close()
 * releases one reference. delete() only marks the file while references remain, and the last close
 * then deletes it. Files whose delete fails go into a static list, which is retried on
 * construction, sync and delete.
 */
package com.raldevik.util.logging;

import com.raldevik.util.BufferedLogFile;
import com.raldevik.util.tracelogging.APLogManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractLogFile implements LogFile {
	/**
	 * Counts outstanding open() calls; the stream exists while this is above zero, and a forced
	 * close resets it to 0.
	 */
	int openCount;
	protected boolean isActive;
	protected String simpleName;
	protected File file;
	protected String fullName;
	protected StandardLogTableReader parent;
	protected BufferedLogFile stream;
	private boolean markForDelete;
	protected boolean wroteHeader = false;
	private AbstractLogFile master;
	private static final Logger logger = APLogManager.getLogger(AbstractLogFile.class.getName());
	private static List deferredDeleteList = new LinkedList();

	AbstractLogFile(boolean isActive, String simpleName, StandardLogTableReader parent) {
		this(isActive, simpleName, parent, (AbstractLogFile)null);
	}

	AbstractLogFile(boolean isActive, String simpleName, StandardLogTableReader parent, AbstractLogFile master) {
		this.isActive = isActive;
		this.simpleName = simpleName;
		this.parent = parent;
		this.master = master;
		this.file = new File(parent.getDirectoryName(), simpleName);
		this.fullName = this.file.getPath();
		tryDeferredDeletes();
	}

	synchronized void open() throws IOException {
		if(this.stream == null) {
			// A file with a master passes the master's stream, which is null if the master is not
			// open at that moment.
			BufferedLogFile masterFile = this.master == null?null:this.master.stream;
			this.stream = new BufferedLogFile(this.fullName, this.isActive?"rw":"r", masterFile);
		}

		++this.openCount;
	}

	synchronized void close(boolean force) {
		// A forced close drops every reference at once. Example: after two open() calls, close()
		// leaves 1 and keeps the stream, and a second close() reaches 0 and closes it.
		if(force || --this.openCount <= 0) {
			if(this.stream != null) {
				try {
					this.stream.close();
				} catch (IOException ex) {
					// logged; the stream is discarded either way
					logger.log(Level.WARNING, "error closing log file " + this.fullName, ex);
				}

				this.stream = null;
			}

			this.openCount = 0;
		}

		// A pending delete runs once no references remain.
		if(this.markForDelete && this.openCount == 0) {
			this.delete();
		}

	}

	/**
	 * The stream is used without a null check, so an active file must be opened before flush.
	 */
	void flush() throws IOException {
		if(this.isActive) {
			this.stream.flush();
		}

	}

	void sync() throws IOException {
		if(this.isActive && this.stream != null) {
			this.stream.sync();
		}

		tryDeferredDeletes();
	}

	void close() {
		this.close(false);
	}

	boolean delete() {
		tryDeferredDeletes();
		boolean deleted = false;
		synchronized(this) {
			this.markForDelete = true;
			if(this.openCount > 0) {
				if(logger.isLoggable(Level.FINEST)) {
					logger.finest("marking file " + this.fullName + " for delete");
				}

				// Returns true even though the file still exists; close() performs the delete when
				// openCount reaches 0.
				return true;
			}
		}

		deleted = this.file.delete();
		if(!deleted) {
			// tryDeferredDeletes retries files whose delete failed.
			synchronized(deferredDeleteList) {
				deferredDeleteList.add(this);
			}
		}

		return deleted;
	}

	void setInactive() {
		if(this.isActive) {
			try {
				if(this.wroteHeader) {
					this.writeTrailer();
				}
			} catch (Exception ex) {
				// ignored; the file is closed regardless
			} finally {
				// close() releases only one reference, so other holders keep the stream open.
				this.close();
			}

			this.isActive = false;
		}

	}

	protected void writeTrailer() throws IOException {
	}

	// Retry deleting files whose earlier delete attempt failed.
	private static void tryDeferredDeletes() {
		// The unlocked isEmpty check lets the usual empty case return without taking the lock.
		if(!deferredDeleteList.isEmpty()) {
			synchronized(deferredDeleteList) {
				Iterator iter = deferredDeleteList.iterator();

				while(iter.hasNext()) {
					AbstractLogFile alf = (AbstractLogFile)iter.next();
					// An entry leaves the list once its file is gone, whether it was deleted here
					// or elsewhere.
					if(!alf.file.exists()) {
						iter.remove();
					} else {
						boolean deleted = alf.file.delete();
						if(deleted) {
							iter.remove();
						}
					}
				}
			}

		}
	}

	public String getName() {
		return this.simpleName;
	}

	public String getFullName() {
		return this.fullName;
	}
}
