/*
 * Wraps a Castor group as an XSGroup, exposing its id, name, reference status, compositor kind and
 * child particles. The constructor walks up the base-type chain, building one wrapper per ancestor
 * complex type. getItems uses that chain to merge inherited particles with the group's own: a
 * derived group lists base items first, replaces same-named ones and drops any whose occurrence
 * range is zero. A restricted anonymous element type lists only its own particles. Child wrappers
 * come from XSParticleImpl.construct, which passes the base type down to nested groups.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlschema.XSGroup;
import com.raldevik.util.xmlschema.XSNamedObject;
import com.raldevik.util.xmlschema.XSObject;
import com.raldevik.util.xmlschema.XSParticle;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.ModelGroup;
import org.exolab.castor.xml.schema.Particle;
import org.exolab.castor.xml.schema.Structure;
import org.exolab.castor.xml.schema.XMLType;

public class XSGroupImpl extends XSParticleImpl implements XSGroup
	{
	/**
	 * Filled lazily by getName, and stays null for groups that are not ModelGroups.
	 */
	private QName _apqn;

	public XSGroupImpl(XSSchemaImpl schema, Group group, ComplexType baseType)
		{
		super(schema, group);

		_baseType = baseType;

		// Only the base type's first particle is taken as its content group. Each new wrapper
		// builds the next one from its own base in turn, so the chain ends at a base with no
		// particles or with a base that is not a complex type.
		if (_baseType != null && _baseType.getParticleCount() > 0)
			{
			XMLType grandparentType = baseType.getBaseType();
			_baseGroup = new XSGroupImpl(schema, (Group)_baseType.getParticle(0), grandparentType instanceof ComplexType ? (ComplexType)grandparentType : null);
			}
		}

	//region Schema-Specific Methods
	protected Group getGroup()
		{
		return (Group)getParticle();
		}
	//endregion Schema-Specific Methods

	//region Delegated XSGroup Methods

	//region XSObject Methods
	public String getId()
		{
		return getGroup().getId();
		}
	//endregion XSObject Methods

	//region XSNamedObject Methods
	public QName getName()
		{
		// The name is the ModelGroup's name qualified by its schema's target namespace; once
		// cached it is not recomputed.
		if (_apqn == null && getGroup() instanceof ModelGroup)
			{
			ModelGroup mg = (ModelGroup)getGroup();

			_apqn = toAPQName(mg.getName(true), mg.getSchema());
			}

		return _apqn;
		}

	public boolean isReference()
		{
		Group g = getGroup();

		if (g instanceof org.exolab.castor.xml.schema.ModelGroup)
			{
			return ((org.exolab.castor.xml.schema.ModelGroup)g).isReference();
			}
		else
			{
			// A plain group counts as a reference when it holds exactly one ModelGroup child that
			// itself points at another group, as getReference checks.
			return (getReference() != null);
			}
		}
	//endregion XSNamedObject Methods


	private ComplexType _baseType = null;
	private XSGroupImpl _baseGroup = null;

	public XSGroup getReference()
		{
		Group g = getGroup();

		if (g instanceof org.exolab.castor.xml.schema.ModelGroup)
			{
			org.exolab.castor.xml.schema.ModelGroup mg = (org.exolab.castor.xml.schema.ModelGroup)g;

			// Each call builds a fresh wrapper with no base type, so the referenced group's items
			// are listed without any inherited content.
			return new XSGroupImpl(getSchemaImpl(), mg.getReference(), null);
			}
		else
			{
			if (g.getParticleCount() == 1)
				{
				Particle p = g.getParticle(0);
				if (p instanceof org.exolab.castor.xml.schema.ModelGroup)
					{
					org.exolab.castor.xml.schema.ModelGroup mgp = (org.exolab.castor.xml.schema.ModelGroup)p;
					if (mgp.getReference() != null)
						{
						return new XSGroupImpl(getSchemaImpl(), mgp.getReference(), null);
						}
					}
				}
			}

		return null;
		}

	//region XSGroup Methods
	public int getGroupType()
		{
		// Castor order 1 = sequence, 2 = choice, anything else = all
		switch (getGroup().getOrder().getType())
			{
		case 1:
			return 2;
		case 2:
			return 1;

		default:
			return 0;
			}
		}

	public String getGroupTypeAsString()
		{
		switch (getGroup().getOrder().getType())
			{
		case 1:
			return "sequence";
		case 2:
			return "choice";

		default:
			return "all";
			}
		}

	/**
	 * True when the group sits directly in a complex type that is itself nested in an element
	 * declaration, that is, in an element's anonymous type.
	 */
	private boolean isWithinElement()
		{
		Structure parent = getGroup().getParent();
		if (parent instanceof ComplexType)
			{
			Structure possibleEl = ((ComplexType)parent).getParent();
			if (possibleEl != null && possibleEl instanceof ElementDecl)
				{
				return true;
				}
			}
		return false;
		}

	private boolean isRestriction()
		{
		// Only groups inside an element's anonymous type are checked; everywhere else this is
		// false, so inherited items are merged.
		if (isWithinElement())
			{
			ElementDecl el = (ElementDecl)((ComplexType)getGroup().getParent()).getParent();
			XMLType type = el.getType();
			if (type instanceof ComplexType)
				{
				return ((ComplexType)type).isRestricted();
				}
			}
		return false;
		}

	public Collection getItems()
		{
		if (isReference())
			{
			return getReference().getItems();
			}
		else
			{
			List items = new LinkedList();

			// Inherited items are copied first so that the removals below do not alter the base
			// group's own list; for a restriction the base items are left out.
			if (!isRestriction() && _baseGroup != null)
				{
				items = new LinkedList(_baseGroup.getItems());
				}

			int count = getGroup().getParticleCount();
			for (int i = 0; i < count; i++)
				{
				if (isRestriction())
					{
					items.add(construct(getSchemaImpl(), (Particle)getGroup().getParticle(i), _baseType));
					}
				else
					{
					XSParticle newP = construct(getSchemaImpl(), (Particle)getGroup().getParticle(i), _baseType);

					// Example: with base items [a, b], an own particle b with maxOccurs 0 removes
					// the inherited b and is not re-added, giving [a]; an own c with minOccurs 1
					// is then appended, giving [a, c]. A replaced particle moves to the end of the
					// list.
					XSParticle curP = findParticle(items, newP);
					if (curP != null)
						{
						items.remove(curP);
						}

					// A particle whose minOccurs and maxOccurs are both 0 is dropped; a negative
					// maxOccurs counts as unbounded and the particle is kept.
					if (newP.getMinOccurs() > 0 || newP.isUnbounded() || newP.getMaxOccurs() > 0)
						{
						items.add(newP);
						}
					}
				}
			return items;
			}
		}

	private XSParticle findParticle(List particles, XSParticle p)
		{
		// Only named particles with a non-null name can match, and the first entry with an equal
		// name is returned.
		if (p instanceof XSNamedObject)
			{

			XSNamedObject no = (XSNamedObject)p;
			QName noName = no.getName();

			if (noName != null)
				{
				for (Iterator it = particles.iterator(); it.hasNext(); )
					{
					XSParticle cp = (XSParticle)it.next();
					if (cp instanceof XSNamedObject)
						{
						XSNamedObject cno = (XSNamedObject)cp;
						if (noName.equals(cno.getName()))
							{
							return cp;
							}
						}
					}

				}
			}

		return null;   // Not found
		}
	//endregion XSGroup Methods

	//endregion Delegated XSGroup Methods

	//region XSObject Methods
	public String toString(String indent)
		{
		StringBuffer sb = new StringBuffer();
		try
			{
			sb.append(indent).append("[GROUP:");

			if (getId() != null)
				{
				sb.append(" Id=\"").append(getId()).append('\"');
				}

			if (getName() != null)
				{
				if (isReference())
					{
					sb.append(" Ref=\"").append(getName()).append('\"');
					}
				else
					{
					sb.append(" Name=\"").append(getName()).append('\"');
					}
				}
			sb.append(" GroupType=\"").append(getGroupTypeAsString()).append('\"');

			sb.append("]");

			for (Iterator it = getItems().iterator(); it.hasNext(); )
				{
				XSObject obj = (XSObject)it.next();
				// Each child is printed on its own line, indented two spaces deeper than this
				// group.
				sb.append('\n').append(obj.toString(indent + "  "));
				}
			}
		catch (IllegalStateException iii)
			{
			sb.append("***HIT IllegalStateException: " + iii + "***");
			}

		return sb.toString();
		}
	//endregion XSObject Methods
	}
