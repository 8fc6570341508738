/*
 * Static factories for the three WS-Policy data class contracts. Each method asks the supplied
 * InstanceCreator for an instance by interface class and casts the result to that interface.
 * Overloads taking a values map pass it on unchanged. Callers get a concrete implementation
 * without naming it.
 */
package com.raldevik.util.soa.wspolicy;

import com.raldevik.util.soa.utils.DeserializationException;
import com.raldevik.util.soa.utils.InstanceCreator;

public final class WSPolicyCreator {
    /**
     * Private so the class serves only as a holder of static factories.
     */
    private WSPolicyCreator() {
    }

    public static IWSPExactlyOne newWSPExactlyOne(InstanceCreator ic) throws DeserializationException {

        // The cast fails with ClassCastException if the creator returns an object not implementing
        // the requested interface.
        return (IWSPExactlyOne )ic.newInstance(IWSPExactlyOne.class);
    }

    /**
     * Same as the one-argument form, but the values map goes to the creator for use while
     * constructing.
     */
    public static IWSPExactlyOne newWSPExactlyOne(InstanceCreator ic, java.util.Map valuesMap) throws DeserializationException {

        return (IWSPExactlyOne )ic.newInstance(IWSPExactlyOne.class, valuesMap);
    }


    public static IWSPolicyAlternative newWSPolicyAlternative(InstanceCreator ic) throws DeserializationException {

        return (IWSPolicyAlternative )ic.newInstance(IWSPolicyAlternative.class);
    }

    public static IWSPolicyAlternative newWSPolicyAlternative(InstanceCreator ic, java.util.Map valuesMap) throws DeserializationException {

        return (IWSPolicyAlternative )ic.newInstance(IWSPolicyAlternative.class, valuesMap);
    }


    public static IWSPolicyExpression newWSPolicyExpression(InstanceCreator ic) throws DeserializationException {

        return (IWSPolicyExpression )ic.newInstance(IWSPolicyExpression.class);
    }

    public static IWSPolicyExpression newWSPolicyExpression(InstanceCreator ic, java.util.Map valuesMap) throws DeserializationException {

        return (IWSPolicyExpression )ic.newInstance(IWSPolicyExpression.class, valuesMap);
    }

}
