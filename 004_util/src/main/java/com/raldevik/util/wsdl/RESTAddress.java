/*
 * Address extension for ports of a REST binding. configure lets the base class read the location,
 * then passes it through ParsedTemplateUri. If the location holds {name} placeholders, it keeps
 * the brace-free form as the location and the original as templateURI. ParsedTemplateUri checks a
 * possibly templated URI and builds its nominal form with braces removed. For relative URIs it
 * also splits the text into literal, parameter and wildcard segments. The generate methods build
 * the address element and the runtime identification from a URLProvider.
 */
package com.raldevik.util.wsdl;

import com.raldevik.util.xmlaccess.utils.ErrorList;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class RESTAddress extends AddressExtension implements PortExtension
{
  //============================================================================================
  // Ctor
  //============================================================================================
  RESTAddress()
  {
  }

	//--------------------------------------------------------------------------------------------

	public void configure(WSDLReader reader, Port owningPort, Element portElement)
	{
		super.configure(reader, owningPort, portElement);

		if (m_location != null)
		{
			// Parsed as absolute with no element, so errors are reported without a node. On a bad
			// template the result is null and the location stays as read.
			ParsedTemplateUri tmplt = ParsedTemplateUri.processPossibleTemplateURI(
				m_location, reader, null, true);
			if ((tmplt != null) && tmplt.isTemplate())
			{
				m_location = tmplt.getNominalURI();
				templateURI = tmplt.getTemplateURI();
			}
		}
	} // configure

  //============================================================================================
  // Implemented interface: PortExtension
  //============================================================================================
	public String getNS()
	{
		return "http://www.raldevik.com/ns/wsdl/http";
	}
  //--------------------------------------------------------------------------------------------
	public String generateExtensionElements(PortExtensionInfoProvider info)
			throws ClassCastException
	{
		// The info must be a URLProvider, or the cast throws the declared ClassCastException.
		URLProvider urlProvider = (URLProvider) info;
		return "<aprest:address xmlns:aprest=\"" + getNS() + "\" location=\"" +
			urlProvider.getURL() + "\"/>";
	}
  //--------------------------------------------------------------------------------------------
	public String generateRuntimeIdentification(PortExtensionInfoProvider info)
	{
		URLProvider urlProvider = (URLProvider) info;
		return urlProvider.getURL();
	}
  //--------------------------------------------------------------------------------------------
	public String getTemplateURI() { return templateURI; }
	public String getSpecifiedURI()
	{
		return (templateURI == null) ? m_location : templateURI;
	} // getSpecifiedURI
  //--------------------------------------------------------------------------------------------
	public static class ParsedTemplateUri
	{
		ParsedTemplateUri(String tmplt, String nominal, AddressSegment[] seg)
		{
			templateURI = tmplt;
			nominalURI = nominal;
			segments = seg;
		}

		public boolean isTemplate() { return templateURI != null; }
		public String getTemplateURI() { return templateURI; }
		public String getNominalURI() { return nominalURI; }
		public AddressSegment[] getSegments() { return segments; }

		public static ParsedTemplateUri processPossibleTemplateURI(
			String uri, WSDLReader reader, Element elm, boolean isAbsolute)
		{
			StringBuffer buff = new StringBuffer(uri.length());
			boolean badTemplate = false;
			int index = 0;
			boolean isTemplate = true;
			while(true)
			{
				int lc = uri.indexOf('{', index);
				if (lc < 0)
				{
					// index is still 0 only when no brace was ever found, which means the URI is
					// not a template.
					if (index == 0)
					{
						                        // No templating at all
						buff.append(uri);
						isTemplate = false;
					}
					else
						buff.append(uri.substring(index));
					break;
				}
				buff.append(uri.substring(index, lc));

				int rc = uri.indexOf('}', lc + 1);
				// A missing closing brace or an empty "{}" marks the template bad.
				if ((rc < 0) || (rc == (lc + 1)))
				{
					badTemplate = true;
					break;
				}

				// A parameter name must start with a letter, followed by letters or digits, so
				// "{1a}" and "{a-b}" are both rejected.
				if (!Character.isLetter(uri.charAt(lc + 1)))
				{
					badTemplate = true;
					break;
				}

				for (int i = lc + 2; i < rc; ++i)
				{
					if (!Character.isLetterOrDigit(uri.charAt(i)))
					{
						badTemplate = true;
						break;
					}
				}
				if (badTemplate)
					break;

				buff.append(uri.substring(lc + 1, rc));

				index = rc + 1;
			} // while

			                         // Remove the templating and test the resulting URI-should work
			String nominal = buff.toString();
			// The nominal form must parse as a URI. An absolute one also needs a scheme and a path
			// with no '{'. A relative one must resolve against a fixed base, and that result is
			// discarded.
			if (!badTemplate)
			{
				try
				{
					if (isAbsolute)
					{
						URI testUri = new URI(nominal);
						String path = testUri.getPath();
						if ((path != null) && (path.indexOf("{") >= 0))
							badTemplate = true;
						if (testUri.getScheme() == null)
							badTemplate = true;
					}
					else
					{
						new java.net.URI("http://localhost/service/").resolve(new URI(nominal));
					}
				}
				catch (URISyntaxException oooops)
				{
					badTemplate = true;
				}
			}

			AddressSegment[] segments = null;
			if (!isAbsolute)
			{
				StringTokenizer tokens = new StringTokenizer(uri, "/");
				List segmentList = new ArrayList();
				boolean hasWildcard = false;
				while(tokens.hasMoreTokens())
				{
					// A wildcard must be the last segment; any token after it marks the template
					// bad.
					if (hasWildcard)
					{
						badTemplate = true;
						break;
					} // if

					String token = tokens.nextToken();
					boolean isParam = false;
					if (token.equals("*"))
					{
						hasWildcard = true;
						segmentList.add(new WildcardAddressSegement());
						continue;
					}
					if (token.startsWith("{"))
					{
						isParam = true;
						// A parameter token must be exactly "{name}", with one opening brace at
						// the start and a closing brace at the end, so "{a}b" is bad. A literal
						// token may hold no braces, except a '}' as its first character.
						if ((token.indexOf("{", 1) >= 0) || (!token.endsWith("}")))
							badTemplate = true;
					}
					else
					{
						if ((token.indexOf("{") >= 0) || (token.indexOf("}") > 0))
							badTemplate = true;
					}
					segmentList.add(isParam ?
						(AddressSegment) new ParameterAddressSegement(
							token.substring(1, token.length() - 1)) :
					 (AddressSegment) new LiteralAddressSegement(token));
				}
				segments = (AddressSegment[]) segmentList.toArray(
					new AddressSegment[segmentList.size()]);
			}

			// The original URI is reported once, and null is returned; callers treat null as
			// invalid.
			if (badTemplate)
			{
				if (reader != null)
				{
					reader.reportErrorWithID(ErrorList.ERROR, elm, null,
						"illegal-template-uri",
						new Object[] {uri});
				}
				return null;
			} // if

			// A non-template result has a null templateURI, so isTemplate is false, and the URI
			// itself serves as the nominal form.
			return isTemplate ?
				new ParsedTemplateUri(uri, nominal, segments) :
				new ParsedTemplateUri(null, uri, segments);
		} // processPossibleTemplateURI

		private String templateURI;
		private String nominalURI;
		private AddressSegment[] segments;
	} // ParsedTemplateUri

	/**
	 * getType returns the one of these three codes that matches the concrete subclass.
	 */
	public static abstract class AddressSegment
	{
		public static final int LITERAL = 0;
		public static final int PARAMETER = 1;
		public static final int WILDCARD = 2;

		public abstract int getType();
	} // AddressSegment

	public static class LiteralAddressSegement extends AddressSegment
	{
		public LiteralAddressSegement(String string)
		{
			_string = string;
		}

		public String getString() { return _string; }

		public int getType() { return LITERAL; }

		private String _string;
	} // LiteralAddressSegement

	public static class ParameterAddressSegement extends AddressSegment
	{
		public ParameterAddressSegement(String name)
		{
			_name = name;
		}

		public String getName() { return _name; }

		public int getType() { return PARAMETER; }

		private String _name;
	}

	public static class WildcardAddressSegement extends AddressSegment
	{
		public int getType() { return WILDCARD; }
	} // WildcardAddressSegement

  //============================================================================================
  // Data
  //============================================================================================
	private String templateURI = null;
} // end RESTAddress
