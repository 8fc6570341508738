/*
 * Walks an object graph by reflection from a root and counts objects of a given type that are
 * missing from a caller-supplied identity map of valid objects. validate starts a fresh seen-set
 * and path stack, validateInternal dispatches on reference arrays, maps, collections and plain
 * objects, and recursebyClass reads each non-primitive field of a plain object, superclass fields
 * included, and feeds each value back into validateInternal. Plain objects are only tested, and
 * only have their fields read, when isRaldevik accepts their class. Each offending object adds a
 * message to one list and each access or unexpected error to another, and both lists keep growing
 * across validate calls on the same instance.
 */
package com.raldevik.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class GraphValidation {
    /**
     * Set by every constructor from ObjectUtil.isDotNet; being static, the most recently
     * constructed instance decides the value for all instances.
     */
    static String RaldevikPackageName;
    /**
     * Packages starting with this prefix are rejected by isRaldevik; the Java branch's value
     * contains a space, which no Java package name can hold, so nothing is rejected there.
     */
    static String RaldevikFramework;


    /**
     * One message per object found of the searched type but absent from the valid map; joined by
     * getBadObjects.
     */
    protected ArrayList m_badObjects;
    /**
     * Messages for illegal access, security exceptions and unexpected errors met during the walk;
     * joined by getAccessProblems.
     */
    protected ArrayList m_accessProblems;

    public GraphValidation() {
        m_badObjects = new ArrayList();
        m_accessProblems = new ArrayList();
        if (ObjectUtil.isDotNet())
        {
            RaldevikPackageName = "RaldeVik";
            RaldevikFramework = RaldevikPackageName + ".Framework";
        }
        else
        {
            RaldevikPackageName = "com.raldevik";
            RaldevikFramework = "dont skip";
        }
    }

    /**
     * When false, recursebyClass skips static fields; defaults to true.
     */
    protected boolean m_traverseStatics = true;
    public void setTraverseStatics(boolean traverse) {
        m_traverseStatics = traverse;
    }

    /**
     * Returns null rather than an empty string when nothing was recorded; otherwise one message
     * per line, each ending in a newline.
     */
    public String getAccessProblems() {
        if (m_accessProblems.size() <=0 ) return null;

        StringBuffer buf = new StringBuffer();
        for (int i = 0 ; i < m_accessProblems.size(); i++)
        {
            buf.append(m_accessProblems.get(i));
            buf.append("\n");
        }
        return buf.toString();

    }
    /**
     * Same format as getAccessProblems, including null when the list is empty.
     */
    public String getBadObjects() {

        if (m_badObjects.size() <=0 ) return null;

        StringBuffer buf = new StringBuffer();
        for (int i = 0 ; i < m_badObjects.size(); i++)
        {
            buf.append(m_badObjects.get(i));
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * Decides whether a class's fields are read; by default it is the same test as shouldCheck,
     * but subclasses can override the two separately.
     */
    protected boolean shouldTraverse(Class classToTraverse) {
        return shouldCheck(classToTraverse);
    }
    protected boolean shouldCheck(Class classToCheck) {

        if (isRaldevik(classToCheck))
            return true;

        return false;
    }

    protected boolean isRaldevik(Class classToCheck)
    {
       // An array name such as "[Lcom.raldevik.X;" starts with '[', so the package appears past
       // index 0. Primitive arrays never match.
       if (classToCheck.isArray() && classToCheck.getName().indexOf(RaldevikPackageName) > 0)
            return true;
        // Non-array classes are judged by package: for example in the .NET branch
        // "RaldeVik.Framework.Core" is rejected while "RaldeVik.Util" is accepted, and a class
        // with no package is rejected.
        java.lang.Package pkg = classToCheck.getPackage();
        if (pkg != null) {
            String name = pkg.getName();
            if (name.startsWith(RaldevikPackageName))
            {
                if (name.startsWith(RaldevikFramework))
                    return false;

                return true;
            }
        }

        return false;
    }


    // Scan all fields in a class for objects that are assignable to classToFind
    private int recursebyClass (Class cls, Object root, Class classToFind, Stack path, IdentityHashMap seenObjects, IdentityHashMap validObjects)
    {
        // Returning 0 here stops the descent, so fields of classes outside the accepted packages
        // are never read.
        if (!shouldTraverse(cls))
            return 0;

        int count = 0;

        // fields declared in the superclass are scanned as well
        Class superCls = cls.getSuperclass();
        // getDeclaredFields returns only the fields declared by cls itself, so inherited fields
        // are scanned by recursing on the superclass with the same root object; the chain stops at
        // the first superclass isRaldevik rejects.
        if (superCls != null && isRaldevik(superCls))
        {
            count += recursebyClass(superCls, root, classToFind, path, seenObjects, validObjects);
        }

        try {
            Field[] fieldsInClass = cls.getDeclaredFields();

            for (int i = 0; i < fieldsInClass.length; i++)
            {
                // Primitive fields cannot hold references, so they are skipped; when
                // m_traverseStatics is false, static fields are skipped as well.
                if (!fieldsInClass[i].getType().isPrimitive())
                {
                    if (m_traverseStatics || !Modifier.isStatic(fieldsInClass[i].getModifiers()))
                    {
                        try {
                            // Lets private and protected fields be read; a refusal raises
                            // SecurityException, which is caught outside the loop and so ends the
                            // scan of this class's remaining fields.
                            fieldsInClass[i].setAccessible(true);
                            Object item = fieldsInClass[i].get(root);
                            if (item != null)
                            {
                                Class newClass = item.getClass();
                                // The parenthesised field name, followed by the class name pushed
                                // in validateInternal, builds the path shown in messages, for
                                // example [com.raldevik.A, (child), com.raldevik.B].
                                path.push("(" + fieldsInClass[i].getName() + ")");
                                count += validateInternal(newClass, item, classToFind, path, seenObjects, validObjects);
                                path.pop();
                            }
                        }
                        catch (java.lang.IllegalAccessException e)
                        {
                            m_accessProblems.add("Got illegal access : " + e + " on " + path);
                        }
                    }
                }
            }
        }
        catch (NoClassDefFoundError nc)
        {
            // note - this will only be thrown inside .net and never by java.
            // it is safe to ignore, it is not needed.
        }
        catch (java.lang.SecurityException e)
        {
            m_accessProblems.add("Got security exception : " + e + " on " + path);
        }
        return count;
    }

    // scan the object graph under root looking for the proper object types
    // assumes all "top level" objects already set.
    public int validate(Object root, Class classToFind, IdentityHashMap validObjects)
    {
        // tracks the object already seen, so we don't inifinitely recurse in a cycle
        IdentityHashMap seenObjects = new IdentityHashMap();
        // tracks the path taken through objects, for error reporting purposes.
        Stack path = new Stack();

        // root must not be null, since its class is read first; the result counts only bad objects
        // found in this call.
        int count = validateInternal (root.getClass(), root, classToFind, path, seenObjects, validObjects);
        return count;
    }

    // converts an object into a path entry that is readable in error messages
    protected String formatPathEntry(Object item) 
    {
        return item.getClass().getName();
    }

    /**
     * Its class is the test for reference arrays: String[] or any other reference-element array is
     * assignable to Object[], while a primitive array such as int[] is not and falls through to
     * the plain-object branch.
     */
    private static Object s_arrayClassTest = new Object[0];
    private int validateInternal(Class cls, Object root, Class classToFind, Stack path, IdentityHashMap seenObjects, IdentityHashMap validObjects)
    {
        int count = 0;

        // Objects are compared by identity, so cycles and shared objects are visited once; a
        // repeat returns before its path entry is pushed, which keeps pushes and pops balanced.
        if (seenObjects.get(root) != null ) return 0;
        seenObjects.put(root, root);

        addToPath(path, root);  // do the push inside the main level to make sure it gets popped even if there is error

        try {
            if (cls.isArray() && s_arrayClassTest.getClass().isAssignableFrom(cls))
            {
                // we support recursion into arrays of objects.
                Object[] arry = (Object[])root;
                for (int i =0; i < arry.length; i++)
                {
                    Object arrayItem = arry[i];
                    if (arrayItem != null)
                        count += validateInternal(arrayItem.getClass(), arrayItem, classToFind, path, seenObjects, validObjects);
                }
            }
            else if (java.util.Map.class.isAssignableFrom(cls))
            {
                // we support recursion into map values and keys.
                Map mp = (Map)root;

                // Values are walked before keys; an object that appears as both a value and a key
                // is only visited the first time, through seenObjects.
                for  (Iterator itr = mp.values().iterator(); itr.hasNext(); )
                {
                    Object arrayItem = itr.next();
                    if (arrayItem == null) continue;
                    count += validateInternal(arrayItem.getClass(), arrayItem, classToFind, path, seenObjects, validObjects);
                }
                for  (Iterator itr = mp.keySet().iterator(); itr.hasNext(); )
                {
                    Object arrayItem = itr.next();
                    if (arrayItem == null) continue;
                    count += validateInternal(arrayItem.getClass(), arrayItem, classToFind, path, seenObjects, validObjects);
                }
            }
            else if (java.util.Collection.class.isAssignableFrom(cls))
            {
                // we support recursion into collections of objects.
                for  (Iterator itr = ((Collection)root).iterator(); itr.hasNext(); )
                {
                    Object arrayItem = itr.next();
                    if (arrayItem == null) continue;
                    count += validateInternal(arrayItem.getClass(), arrayItem, classToFind, path, seenObjects, validObjects);
                }
            }
            else
            {
                int badItems;
                // A bad object adds 1 and its fields are not scanned; only an object that passes
                // the test has its fields walked.
                if ((badItems = testItem(root, classToFind, validObjects, path)) == 0)
                {
                    count += recursebyClass(root.getClass(), root, classToFind, path, seenObjects, validObjects);
                }
                else
                    count += badItems;
            }
        }
        catch (Exception e)
        { 
            // An exception at this level is recorded with the path and stack trace, and the count
            // so far is returned; the finally block still pops this level's path entry.
            String msg = "Got unexpected error " + e.toString() + " on " + path + " @ " + StackTrace.getStackTrace(e);
            m_accessProblems.add(msg);
    
            return count;
        }
        finally
        {
            path.pop();
        }
        return count;

    }
    private void addToPath(Stack path, Object root)
    {
        String entry;
        // formatPathEntry can be overridden; if it throws, the class name is used instead, so the
        // push always happens and the pop in validateInternal always matches it.
        try { entry = formatPathEntry(root); }
        catch (Exception e) { entry = root.getClass().getName(); }
        path.push(entry);
    }
    /**
     * An object is bad when it is an instance of classToFind and has no entry in validObjects,
     * looked up by identity; path is not used here.
     */
    protected boolean isBadObject(Object root, Class classToFind, IdentityHashMap validObjects, Stack path)
    {
        return classToFind.isInstance(root) && validObjects.get(root) == null;
    }
    private int testItem(Object root, Class classToFind, IdentityHashMap validObjects, Stack path)
    {
        // Objects whose class isRaldevik rejects are never reported, even when they are instances
        // of classToFind.
        if (shouldCheck(root.getClass()))
        {
            if (isBadObject(root, classToFind, validObjects, path))
            {
                m_badObjects.add("Object not found in valid list type = " + root.getClass() + " Path = " + path);
                return 1;
            }
            else return 0;
        }
        else return 0;
    }
}
