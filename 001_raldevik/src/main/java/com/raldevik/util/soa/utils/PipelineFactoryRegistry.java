package com.raldevik.util.soa.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry that maps uri schemes to the <code>PipelineFactory</code> handling that protocol.
 * <p/>
 * If a scheme is registered again, a warning is printed, but it is not considered to be an error.
 */
public final class PipelineFactoryRegistry {
  /**
   * One registry per loaded class. Every access goes through the synchronized static methods
   * below.
   */
  private static final Map registry = new HashMap();   // pipeline factories keyed by uri scheme.
  
  /** Private constructor; only static methods are used */
  private PipelineFactoryRegistry() {}

  /**
   * Register a pipeline factory to handle a uri scheme.
   * If the scheme is already registered, warn about replacing, and complete action.
   * @param scheme URI scheme for this handler.
   * @param factory the pipeline factory, or null to deregister.
   */
  public static synchronized void registerFactory(String scheme, PipelineFactory factory) {
    // A null factory deregisters; removing a scheme that was never registered changes nothing.
    if(factory == null) {
      registry.remove(scheme);
    } else {
      // Replacing a scheme is allowed and the new factory wins; the only trace is a line on
      // standard error.
      if(registry.containsKey(scheme)) {  // check precondition
        System.err.println("replacing scheme '"
          + scheme + "'");
      }
      registry.put(scheme, factory);
    }
  }

  /**
   * Return the pipeline factory registered for a uri scheme, or null, if not registered.
   * @param scheme URI scheme key to lookup the factory
   * @return the PipelineFactory, or null if not registered.
   */
  public static synchronized PipelineFactory getFactory(String scheme) {
    return (PipelineFactory)registry.get(scheme);
  }
}
