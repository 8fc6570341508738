/*
 * Base for store objects whose kind moves through VIRTUAL, FILE and FOLDER. Each public operation
 * is final: it checks the current type and existence, then calls a protected hook that subclasses
 * implement. createObject and createFolder turn a virtual object into a file or folder only after
 * the hook succeeds, and delete turns it back to virtual. Navigation goes through the store using
 * the id's path, and equality rests on that id alone.
 */
package com.raldevik.util.persistence;

import java.util.Stack;

public abstract class BasePersistenceObject implements PersistenceObject {

	private final PersistenceStore store;
	private final PersistenceObjectId id;
	private PersistenceContent content;
	private PersistenceObjectType type = PersistenceObjectType.VIRTUAL;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return type.toString() + " persistent object id (" + id + ") in store " + store;
	}

	/**
	 * Requires an absolute path. The type already holds VIRTUAL from its field initializer when
	 * these checks run.
	 */
	protected BasePersistenceObject(Path path, PersistenceStoreProvider store) {
		if (null == path) {
			throw new NullPointerException();
		}
		if (null == store) {
			throw new NullPointerException();
		}
		if (null == type) {
			throw new NullPointerException();
		}
		if (!path.isAbsolute()) {
			throw new IllegalArgumentException();
		}
		store.checkState(2);
		this.store = store;
		id = new PersistenceObjectId(path);
	}

	/**
	 * Lets a subclass record the real kind once it knows the object exists, because objects start
	 * out virtual.
	 */
	protected final void setType(PersistenceObjectType type) {
		if (null == type) {
			throw new NullPointerException();
		}
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getPersistenceStore()
	 */
	public final PersistenceStore getPersistenceStore() {
		return store;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getId()
	 */
	public final PersistenceObjectId getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getType()
	 */
	public PersistenceObjectType getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getParent()
	 */
	public final PersistenceObject getParent() throws PersistenceStoreException {
		return store.locate(id.getPath().getParentPath());
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getChildren()
	 */
	public final PersistenceObject[] getChildren() throws PersistenceStoreException {
		if (!PersistenceObjectType.FOLDER.equals(type)) {
			throw new IllegalStateException();
		}
		return doGetChildren();
	}

	protected abstract PersistenceObject[] doGetChildren() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#locate(com.raldevik.util.persistence.Path)
	 */
	public final PersistenceObject locate(Path path) throws PersistenceStoreException {
		if (null == path) {
			throw new NullPointerException();
		}
		if (path.isAbsolute()) {
			throw new IllegalArgumentException();
		}
		// Only folders resolve relative paths. The path is appended to this object's own path and
		// looked up in the store.
		if (!PersistenceObjectType.FOLDER.equals(type)) {
			throw new IllegalStateException();
		}
		/*
		 * Need to combine the path with our path
		 */
		return store.locate(id.getPath().append(path));
	}

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#createObject()
	 */
	public final void createObject() throws PersistenceStoreException {
		// The parent must already exist and this object must not. Its type becomes FILE only if
		// doCreateObject returns without throwing.
		if (!PersistenceObjectType.VIRTUAL.equals(type)) {
			throw new IllegalStateException();
		}
		if (!store.locate(id.getPath().getParentPath()).exists()) {
			throw new RuntimeException();
		}
		if (exists()) {
			throw new RuntimeException();
		}
		doCreateObject();
		type = PersistenceObjectType.FILE;
	}

	protected abstract void doCreateObject() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#createFolder()
	 */
	public final void createFolder() throws PersistenceStoreException {
		if (!PersistenceObjectType.VIRTUAL.equals(type)) {
			throw new IllegalStateException();
		}
		if (!getParent().exists()) {
			throw new RuntimeException();
		}
		if (exists()) {
			throw new RuntimeException();
		}
		doCreateFolder();
		type = PersistenceObjectType.FOLDER;
	}

	/**
	 * Walks up from this object, pushing each virtual ancestor, until it reaches the root or an
	 * existing object. Popping creates the top-most folder first, so every parent exists before
	 * its child is made. Example: for /a/b/c where /a exists, c and b are pushed, then b is
	 * created before c.
	 */
	public final void createFolders() throws PersistenceStoreException {
		if (!PersistenceObjectType.VIRTUAL.equals(type)) {
			throw new IllegalStateException();
		}
		PersistenceObject rootFolder = store.getRoot();
		PersistenceObject folder = this;
		Stack stack = new Stack();
		stack.push(folder);
		while (!(folder = folder.getParent()).equals(rootFolder)
				&& PersistenceObjectType.VIRTUAL.equals(folder.getType())) {
			stack.push(folder);
		}
		while (!stack.isEmpty()) {
			PersistenceObject po = (PersistenceObject) stack.pop();
			po.createFolder();
		}
	}

	protected abstract void doCreateFolder() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#delete()
	 */
	public final void delete() throws PersistenceStoreException {
		// Only an existing file, or a folder with no children, can be deleted. Afterwards the
		// object is treated as virtual again.
		if (PersistenceObjectType.VIRTUAL.equals(type)) {
			throw new IllegalStateException();
		}
		if (!exists()) {
			throw new IllegalStateException();
		}
		if (PersistenceObjectType.FOLDER.equals(type)) {
			if (getChildren().length > 0) {
				throw new IllegalStateException();
			}
		}
		doDelete();
		type = PersistenceObjectType.VIRTUAL;
	}

	protected abstract void doDelete() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#exists()
	 */
	public final boolean exists() {
		return doExists();
	}

	protected abstract boolean doExists();

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getAttributes()
	 */
	public final PersistenceObjectAttributes getAttributes() throws PersistenceStoreException {
		if (!exists()) {
			throw new IllegalStateException();
		}
		return doGetAttributes();
	}

	protected abstract PersistenceObjectAttributes doGetAttributes() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see com.raldevik.util.persistence.PersistenceObject#getContent()
	 */
	public final PersistenceContent getContent() throws PersistenceStoreException {
		if (!exists()) {
			throw new IllegalStateException();
		}
		if (!PersistenceObjectType.FILE.equals(type)) {
			throw new IllegalStateException();
		}
		// Content is fetched once and cached, so later calls return the same instance even after a
		// delete and re-create.
		if (null == content) {
			content = doGetContent();
		}
		return content;
	}

	protected abstract PersistenceContent doGetContent() throws PersistenceStoreException;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o instanceof BasePersistenceObject) == false) {
			return false;
		}
		BasePersistenceObject basePersistenceObject = (BasePersistenceObject) o;
		if (!id.equals(basePersistenceObject.id)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int result;
		result = id.hashCode();
		return result;
	}

}
