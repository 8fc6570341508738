package com.raldevik.util;

import com.raldevik.util.security.APIdentity;

/**
 * Provides access to IProcessingContext instances for all threads.
 * It offers access to the identity under which a thread is running.
 *
 */
public final  class ProcessingContextHolder
{
  /**
   * Not instantiable.
   */
  private ProcessingContextHolder()
  {
  }

  /**
   * Init the thread local variable with given pCtx object
   * @param pCtx
   */
  public static void init(IProcessingContext pCtx)
  {
    // Each thread sees only its own value. A reused thread keeps it until destroy is called.
    tl_pCtxHolder.set(pCtx);
  }

  /**
   * Returns the processing context for the current thread
   * @return the IProcessingContext object; maybe null is no context is set
   */
  public static IProcessingContext getProcessingContext()
  {
    if (tl_pCtxHolder == null) {
      return null;
    }
    return (IProcessingContext)tl_pCtxHolder.get();
  }

  /**
   * Return the identity under which the current thread is running
   * @return the identity, or null if there is no processing context
   */
  public static APIdentity getCurrentIdentity()
  {
    APIdentity curIdent = null;
    IProcessingContext pctx = getProcessingContext();
    if (pctx != null) {
      // The context may still hold a null identity.
      curIdent = pctx.getIdentity();
    }
    return curIdent;
  }

  /**
   * Returns the friendly name of the identity under which the current thread is running
   * @return the friendly name, or null if there is no identity
   */
  public static String getCurrentIdentityFriendlyName()
  {
    String friendlyName = null;

    APIdentity curIdent = getCurrentIdentity();
    if (curIdent != null) {
      // The friendly name may itself be null.
      friendlyName = curIdent.getFriendlyName();
    }

    return friendlyName;
  }

  /**
   * Destroy the Processing context for the current thread
   * @return the IProcessingContext object; maybe null is no context is set
   */
  public static IProcessingContext destroy()
  {
    // Returns the value held before clearing it. A later get on this thread gives null until init
    // is called again.
    IProcessingContext pCtx = (IProcessingContext)tl_pCtxHolder.get();
    tl_pCtxHolder.set(null);
    return pCtx;
  }

  //The thread local holding objects
  private static ThreadLocal tl_pCtxHolder = new ThreadLocal();
}
