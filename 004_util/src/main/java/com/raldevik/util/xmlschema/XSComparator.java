/*
 * Orders XSNamedObject and XSFacet instances by lower-cased name, with named objects first, then
 * facets, then anything else; every instance of this comparator equals every other.
 */
package com.raldevik.util.xmlschema;

import com.raldevik.util.xml.QName;

import java.util.Comparator;

/**
 * Comparator of XSNamedObject or XSFacet pairs by case-insensitive name.
 */

public class XSComparator implements Comparator
{

	public int compare(Object o1, Object o2)
	{
		if (o1 instanceof XSNamedObject)
		{
			QName n1 = ((XSNamedObject)o1).getName();
			// A null name compares as the empty string, so it sorts before any non-empty name.
			String sn1 = n1 != null ? n1.toString().toLowerCase() : "";
			if (o2 instanceof XSNamedObject)
			{
				QName n2 = ((XSNamedObject)o2).getName();
				String sn2 = n2 != null ? n2.toString().toLowerCase() : "";
				return sn1.compareTo(sn2);
			}
			// A named object precedes anything that is not named, including facets.
			return -1;
		}

		if (o1 instanceof XSFacet)
		{
			String n1 = ((XSFacet)o1).getName();
			String sn1 = n1 != null ? n1.toLowerCase() : "";
			if (o2 instanceof XSFacet)
			{
				String n2 = ((XSFacet)o2).getName();
				String sn2 = n2 != null ? n2.toLowerCase() : "";
				return sn1.compareTo(sn2);
			}
			return o2 instanceof XSNamedObject ? 1 : -1;
		}

		// Neither argument is named or a facet, so it sorts after both kinds and ties with other
		// such objects.
		return (o2 instanceof XSNamedObject || o2 instanceof XSFacet) ? 1 : 0;
	}

	public boolean equals(Object o)
	{
		return o instanceof XSComparator;
	}

	public int hashCode()
	{
		return getClass().hashCode();
	}
}
