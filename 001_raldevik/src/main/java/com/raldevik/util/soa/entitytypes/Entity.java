/*
 * A container member that reports its own entity type.
 */
package com.raldevik.util.soa.entitytypes;

public interface Entity extends ContainerMember
{
  String getEntityType();
}
