/*
 * Holds a global element's name, interface and declared parent name, plus a parent link set
 * separately through setParent, which canSubstituteFor climbs.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.xml.QName;

class GlobalElement
{
  QName name;
  QName parentName;
  GlobalElement parent;
  Class intfc;

  public GlobalElement(QName name, QName parentName, Class intfc)
  {
    this.name = name;
    this.parentName = parentName;
    this.intfc = intfc;
  }


  /**
   * True if head equals this name or any ancestor's name; for example, A under B under C
   * substitutes for C.
   */
  boolean canSubstituteFor(QName head)
  {
    GlobalElement tocheck = this;
    do
    {
      if (tocheck.name.equals(head))
        return true;

    } while ((tocheck = tocheck.parent) != null);

    return false;
  }

  Class getInterface()
  {
    return intfc;
  }

  QName getParentName()
  {
    return parentName;
  }

  void setParent(GlobalElement parent)
  {
    this.parent = parent;
  }
}
