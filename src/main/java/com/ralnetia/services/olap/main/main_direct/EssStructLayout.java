/*
 * Maps struct classes to bytes by reflection, so that no class needs its own read or write code.
 * Each class gets one cached layout, built from its no-argument constructor and its instance
 * fields in a fixed order. registerAll links type numbers to these layouts through
 * EssNetToken.registerStruct, and EssNetToken's static initializer runs it. write walks the fields
 * and calls writeValue on each; read builds an empty instance and fills it through readValue, and
 * both recurse through of() for nested structs. Reading only works because both sides walk the
 * same field order.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssAPPOPGState;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAllowedStorageTypes;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssCalcStats;
import com.ralnetia.services.olap.main.EssConnectInfo;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBREQINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssEXTUSERINFO;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPART;
import com.ralnetia.services.olap.main.EssPARTCONNECTINFO;
import com.ralnetia.services.olap.main.EssPARTDEFINED;
import com.ralnetia.services.olap.main.EssPARTDEFInvalid;
import com.ralnetia.services.olap.main.EssPARTDEFTYPE;
import com.ralnetia.services.olap.main.EssPARTHDR;
import com.ralnetia.services.olap.main.EssPARTINFO;
import com.ralnetia.services.olap.main.EssPARTOTLCHGFILE;
import com.ralnetia.services.olap.main.EssPARTOTLQUERY;
import com.ralnetia.services.olap.main.EssPARTOTLREAD;
import com.ralnetia.services.olap.main.EssPARTOTLSELECTCHG;
import com.ralnetia.services.olap.main.EssPARTOTLSelectApply;
import com.ralnetia.services.olap.main.EssPARTREPL;
import com.ralnetia.services.olap.main.EssPARTSLCT;
import com.ralnetia.services.olap.main.EssPARTSLCTValidate;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssPartitionDefFileInfo;
import com.ralnetia.services.olap.main.EssRATEINFO;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.olap.main.EssTIMERECORD;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.services.olap.main.EssVARIABLE;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssOtlMemberCounts;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.outline.EssOtlOutError;
import com.ralnetia.services.olap.outline.EssOtlOutlineInfo;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wire layout of a struct class of com.ralnetia.services.olap.main, as it follows the struct
 * header of a type-50 token. The fields go in the order of their names, those of a superclass
 * first, each as its type says:
 * <pre>
 *   boolean, byte          1 byte
 *   short, int, long       2, 4, 8 bytes
 *   float, double          4, 8 bytes
 *   String                 short length (-1 for null) and the bytes in the stream's charset
 *   array                  int count (-1 for null) and the elements
 *   struct                 byte 1 and its fields, or byte 0 for null
 * </pre>
 * Numbers follow the stream's swap flag. Both ends (the client and the OLAP server stand-in) use
 * this class, so the layout is written once.
 */
public class EssStructLayout implements EssNetToken.StructLayout
{
    /**
     * One layout per class, shared by registerAll and by nested struct fields met while reading or
     * writing; it is only touched inside of(), under its own lock, because HashMap is not
     * thread-safe.
     */
    private static final Map<Class<?>, EssStructLayout> s_layouts = new HashMap<Class<?>, EssStructLayout>();

    /**
     * Made accessible, so a private no-argument constructor also works; read calls it before any
     * field is set.
     */
    private final Constructor<?> m_ctor;
    /**
     * Fields in wire order; read and write both walk this array, so its order alone decides the
     * layout.
     */
    private final Field[] m_fields;

    private EssStructLayout(Class<?> cls)
    {
        try
        {
            // getDeclaredConstructor finds a constructor declared in cls itself, whatever its
            // visibility, but not one inherited from a superclass.
            m_ctor = cls.getDeclaredConstructor();
            m_ctor.setAccessible(true);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException(cls.getName() + " has no constructor without arguments");
        }
        List<Field> fields = new ArrayList<Field>();
        // Goes from the class up towards Object, putting each class's own fields, sorted by name,
        // in front of those already found. For B extends A, with A declaring y and x and B
        // declaring b and a, the list is [a, b] after B and [x, y, a, b] after A.
        for (Class<?> c = cls; c != Object.class; c = c.getSuperclass())
        {
            List<Field> own = new ArrayList<Field>();
            for (Field f : c.getDeclaredFields())
            {
                int mod = f.getModifiers();
                // Static, transient and synthetic fields are left out, so they never take bytes on
                // the wire.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic())
                {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            // getDeclaredFields returns fields in no particular order, so sorting by name is what
            // makes both ends agree; renaming a field can move it and so change the layout.
            own.sort(Comparator.comparing(Field::getName));
            fields.addAll(0, own);
        }
        m_fields = fields.toArray(new Field[fields.size()]);
    }

    /**
     * @return  The layout of a struct class, made on first use.
     */
    static EssStructLayout of(Class<?> cls)
    {
        // The whole lookup and build runs under the lock, so two threads never build the same
        // class's layout twice.
        synchronized (s_layouts)
        {
            EssStructLayout layout = s_layouts.get(cls);
            if (layout == null)
            {
                // If the class has no no-argument constructor, this throws
                // IllegalArgumentException and nothing is cached, so the next call tries again.
                layout = new EssStructLayout(cls);
                s_layouts.put(cls, layout);
            }
            return layout;
        }
    }

    /**
     * Registers the struct types of the main API. A type number goes in the struct header; the
     * numbers that present callers pass to adNetReceiveStruct are kept (55, 59, 88, 89, 96).
     * 63, 83, 91, 93, 301, 303 and 304 belong to the outline structs.
     */
    static void registerAll()
    {
        // The order of these calls does not matter: each number keys its own entry, and
        // registering a number again replaces its layout.
        register(51, EssUSERINFO.class);
        register(52, EssUSERINFOEX.class);
        register(53, EssLICENSEINFOEX.class);
        register(54, EssUSERAPP.class);
        register(55, EssAPPState.class);
        register(56, EssUSERDB.class);
        register(57, EssFilter.class);
        register(58, EssEXTUSERINFO.class);
        register(59, EssPROCSTATE.class);
        register(60, EssConnectInfo.class);
        register(61, EssLOCKINFO.class);
        register(62, EssGLOBAL.class);
        register(64, EssAPPOPGState.class);
        register(65, EssDBSTATE.class);
        register(66, EssDBINFO.class);
        register(67, EssDBSTATS.class);
        register(68, EssDBFILEINFO.class);
        register(69, EssActiveInfo.class);
        register(70, EssAllowedStorageTypes.class);
        register(71, EssOBJINFO.class);
        register(72, EssDimensionInfo.class);
        register(73, EssMemberInfo.class);
        register(74, EssMemberCalcInfo.class);
        register(75, EssMBRERR.class);
        register(76, EssAppInfoEx.class);
        register(77, EssCalcLIST.class);
        register(78, EssCalcStats.class);
        register(79, EssRATEINFO.class);
        register(80, EssVARIABLE.class);
        register(81, EssMBRUser.class);
        register(82, EssTIMERECORD.class);
        register(84, EssDBREQINFO.class);
        register(87, EssCELLADDR.class);
        register(88, EssLRODESC.class);
        register(89, EssLROHANDLE.class);
        register(96, EssRequestInfo.class);
        register(110, EssPARTHDR.class);
        register(111, EssPARTDEFTYPE.class);
        register(112, EssPARTDEFINED.class);
        register(113, EssPARTDEFInvalid.class);
        register(114, EssPARTINFO.class);
        register(115, EssPARTREPL.class);
        register(116, EssPARTSLCT.class);
        register(117, EssPARTSLCTValidate.class);
        register(118, EssPARTCONNECTINFO.class);
        register(119, EssPARTOTLCHGFILE.class);
        register(120, EssPARTOTLQUERY.class);
        register(121, EssPARTOTLREAD.class);
        register(122, EssPARTOTLSELECTCHG.class);
        register(123, EssPARTOTLSelectApply.class);
        register(124, EssPartitionDefFileInfo.class);
        register(125, EssPART.class);
        // The outline structs share the same reflective layout; of() caches by class, so a class
        // registered here and also met as a nested field uses one layout.
        register(63, EssAppDB.class);
        register(83, EssOtlMemberInfo.class);
        register(91, EssAttributeInfo.class);
        register(93, EssAttributeSpecs.class);
        register(301, EssOtlOutlineInfo.class);
        register(303, EssOtlMemberCounts.class);
        register(304, EssOtlOutError.class);
    }

    private static void register(int type, Class<?> cls)
    {
        // The layout comes from the cache, so registering a class that was already used as a
        // nested field reuses its layout.
        EssNetToken.registerStruct(type, of(cls));
    }

    public Serializable read(EssDataInputStream in, Object conn) throws IOException
    {
        Object struct;
        try
        {
            // An exception thrown inside the constructor arrives as InvocationTargetException, a
            // ReflectiveOperationException, and ends up in the IOException below.
            struct = m_ctor.newInstance();
            // Field.set unboxes the wrapper that readValue returns into a primitive field. If a
            // field fails, the partly filled instance is dropped and only the exception comes out.
            for (Field f : m_fields)
                f.set(struct, readValue(in, f.getType()));
        }
        catch (ReflectiveOperationException e)
        {
            // The half-read struct is not returned, and the stream is left at the failing field,
            // so no further tokens of it can be read.
            throw new IOException("A " + m_ctor.getDeclaringClass().getName() + " cannot be read: " + e);
        }
        return (Serializable) struct;
    }

    public void write(EssDataOutputStream out, Serializable struct) throws IOException
    {
        try
        {
            // Field.get boxes a primitive value, and writeValue casts it back by the declared
            // field type.
            for (Field f : m_fields)
                writeValue(out, f.getType(), f.get(struct));
        }
        catch (IllegalAccessException e)
        {
            throw new IOException("A " + m_ctor.getDeclaringClass().getName() + " cannot be written: " + e);
        }
    }

    /**
     * Chooses the wire form by the declared field type, never by the value it will hold.
     */
    private static Object readValue(EssDataInputStream in, Class<?> type) throws IOException
    {
        // Any nonzero byte reads as true; writeValue only ever writes 1 or 0.
        if (type == boolean.class)
            return Boolean.valueOf(in.readByte() != 0);
        if (type == byte.class)
            return Byte.valueOf(in.readByte());
        if (type == short.class)
            return Short.valueOf(in.readSwapsafeShort());
        if (type == int.class)
            return Integer.valueOf(in.readSwapsafeInt());
        if (type == long.class)
            return Long.valueOf(in.readSwapsafeLong());
        if (type == float.class)
            return Float.valueOf(in.readSwapsafeFloat());
        if (type == double.class)
            return Double.valueOf(in.readSwapsafeDouble());
        if (type == String.class)
        {
            // A negative length, -1 as writeValue writes for null, gives null. Otherwise exactly
            // len bytes are read into the string.
            short len = in.readSwapsafeShort();
            return (len < 0) ? null : in.readEssString(len);
        }
        if (type.isArray())
        {
            // Any negative count gives null. An int[] of three values takes 4 bytes of count and
            // then 3 × 4 bytes, 16 in all.
            int count = in.readSwapsafeInt();
            if (count < 0)
                return null;
            // With a primitive component type this makes a primitive array, and Array.set unboxes
            // each element into it.
            Object array = Array.newInstance(type.getComponentType(), count);
            // Elements recurse, so an array of arrays or an array of structs (each with its own
            // presence byte) needs no extra code.
            for (int i = 0; i < count; i++)
                Array.set(array, i, readValue(in, type.getComponentType()));
            return array;
        }
        // A nested struct carries no type number, only a presence byte, so its layout comes from
        // the declared field type. It is read with a null connection, and boxed types such as
        // Integer, being in java.lang, fall through to the exception below.
        if (Serializable.class.isAssignableFrom(type) && !type.getName().startsWith("java."))
            return (in.readByte() == 0) ? null : of(type).read(in, null);
        // char fields, collections and any other type end up here, on reading and on writing
        // alike.
        throw new IOException("A field of type " + type.getName() + " cannot be read from a struct");
    }

    private static void writeValue(EssDataOutputStream out, Class<?> type, Object value) throws IOException
    {
        // A primitive field arrives boxed from Field.get and is never null, so these casts do not
        // meet null.
        if (type == boolean.class)
            out.write(((Boolean) value).booleanValue() ? 1 : 0);
        else if (type == byte.class)
            out.write(((Byte) value).byteValue());
        else if (type == short.class)
            out.writeSwapsafeShort(((Short) value).shortValue());
        else if (type == int.class)
            out.writeSwapsafeInt(((Integer) value).intValue());
        else if (type == long.class)
            out.writeSwapsafeLong(((Long) value).longValue());
        else if (type == float.class)
            out.writeSwapsafeFloat(((Float) value).floatValue());
        else if (type == double.class)
            out.writeSwapsafeDouble(((Double) value).doubleValue());
        else if (type == String.class)
        {
            // The -1 is what readValue takes as null; a non-null string must come out as a short
            // length and its bytes for readValue to read it back.
            if (value == null)
                out.writeSwapsafeShort(-1);
            else
                out.writeEssStringEx((String) value);
        }
        else if (type.isArray())
        {
            // For a null array the count is -1, so the loop below runs zero times and only the
            // count goes out.
            int count = (value == null) ? -1 : Array.getLength(value);
            out.writeSwapsafeInt(count);
            for (int i = 0; i < count; i++)
                writeValue(out, type.getComponentType(), Array.get(value, i));
        }
        else if (Serializable.class.isAssignableFrom(type) && !type.getName().startsWith("java."))
        {
            // The presence byte comes first, so readValue knows whether any fields follow before
            // it looks up the layout.
            out.write((value == null) ? 0 : 1);
            if (value != null)
                of(type).write(out, (Serializable) value);
        }
        else
            throw new IOException("A field of type " + type.getName() + " cannot be written into a struct");
    }
}
