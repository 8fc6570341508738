/*
 * Holds the shared property name for an entity's parent container.
 */
package com.raldevik.util.soa.entitytypes;

public interface EntityConstants
{
  static final String PARENT_CONTAINER_NAME = "parentContainer";
}
