/*
 * Lets an object record and report the container that holds it.
 */
package com.raldevik.util.soa.entitytypes;

public interface ContainerMember
{
  void setParentContainer(Container parent);

  Container getParentContainer();
}
