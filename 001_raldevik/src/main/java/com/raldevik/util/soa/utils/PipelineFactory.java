package com.raldevik.util.soa.utils;

import com.raldevik.protocol.TransportException;

/**
 * A PipelineFactory creates a pipeline object for a given uri scheme.
 *
 * This interface is used in PipelineFactoryRegistry.
 */
public interface PipelineFactory {
  /**
   Create a pipeline object for the given scheme as provided by
   <code>PipelineFactoryRegistry</code>.
   */
  Object createPipeline(ClassLoader cl, String scheme)
    throws TransportException;
}
