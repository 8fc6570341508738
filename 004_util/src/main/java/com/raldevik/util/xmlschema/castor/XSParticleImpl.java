/*
 * Base for particle wrappers: it reads occurrence bounds from the wrapped Castor particle and,
 * through construct, picks the wrapper class that matches a particle's kind.
 */
package com.raldevik.util.xmlschema.castor;

import com.raldevik.util.xmlschema.XSParticle;

import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Particle;
import org.exolab.castor.xml.schema.Wildcard;

/**
 * Defines the abstract edxs particle class
 */
public abstract class XSParticleImpl extends XSAnnotatedImpl implements XSParticle
	{
	public XSParticleImpl(XSSchemaImpl schema, Particle p)
		{
		super(schema, p);
		}

	//region Schema-Specific Methods
	protected Particle getParticle()
		{
		return (Particle)getAnnotated();
		}
	//endregion Schema-Specific Methods

	//region XSParticle Methods
	public int getMaxOccurs()
		{
		return getParticle().getMaxOccurs();
		}

	public int getMinOccurs()
		{
		return getParticle().getMinOccurs();
		}

	public boolean isUnbounded()
		{
		// A negative maxOccurs marks an unbounded particle, so -1 gives true while 0 or more gives
		// false.
		return getMaxOccurs() < 0;
		}
	//endregion XSParticle Methods

	public static XSParticle construct(XSSchemaImpl schema, Particle p, ComplexType baseType)
		{
		// The base type is passed only to group wrappers, so nested groups can merge inherited
		// content; element and wildcard wrappers are built without it.
		if (p instanceof ElementDecl)
			{
			return new XSElementDeclarationImpl(schema, (ElementDecl)p);
			}
		else
			{
			if (p instanceof Group)
				{
				return new XSGroupImpl(schema, (Group)p, baseType);
				}
			else
				{
				if (p instanceof Wildcard)
					{
					return new XSWildcardImpl(schema, (Wildcard)p);
					}
				else
					{

					// Unsupported particle kind
					return null;
					}
				}
			}
		}
	}
