// In-memory stand-in helper (as the real util.CustomClassMapper): values to Firestore's stored types and back to POJOs.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CustomClassMapper {
    private CustomClassMapper() {
    }

    /** Numbers as Long/Double, dates as Timestamp, maps, lists; a POJO as the map of its properties. */
    static Object serialize(Object o) {
        // GeoPoint and Blob are not passed through here as in the real mapper, so they fall to the
        // property-map branch at the end.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double
                || o instanceof Timestamp || o instanceof DocumentReference || o instanceof FieldValue) {
            return o;
        }
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) return ((Number) o).longValue();
        if (o instanceof Float) return ((Float) o).doubleValue();
        if (o instanceof Number || o instanceof Character || o.getClass().isArray()) {
            throw new IllegalArgumentException("Could not serialize object. Unsupported type: " + o.getClass().getName());
        }
        if (o instanceof Date) return new Timestamp((Date) o);
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            // A non-String key fails with a ClassCastException here, where the real mapper throws
            // an IllegalArgumentException saying such keys are unsupported.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) result.put((String) e.getKey(), serialize(e.getValue()));
            return result;
        }
        if (o instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) o) result.add(serialize(item));
            return result;
        }
        Bean bean = Bean.of(o.getClass());
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, AccessibleObject> e : bean.getters.entrySet()) {
                AccessibleObject g = e.getValue();
                Object value = g instanceof Method ? ((Method) g).invoke(o) : ((Field) g).get(o);
                result.put(e.getKey(), value == null && bean.serverTimestamps.contains(e.getKey())
                        ? FieldValue.serverTimestamp() : serialize(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T deepCopy(T value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) copy.put(e.getKey(), deepCopy(e.getValue()));
            return (T) copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) copy.add(deepCopy(item));
            return (T) copy;
        }
        return value;
    }

    static <T> T convertToCustomClass(Object value, Class<T> clazz, DocumentReference ref) {
        // ref serves only the error text. The real mapper also writes the document's id or
        // reference into members marked @DocumentId.
        return clazz.cast(convert(value, clazz, ref.getPath()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object o, Type type, String path) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[raw == Map.class || raw == HashMap.class ? 1 : 0];
            if (o instanceof List && (raw == List.class || raw == ArrayList.class || raw == Collection.class)) {
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) o) result.add(convert(item, arg, path));
                return result;
            }
            if (o instanceof Map && (raw == Map.class || raw == HashMap.class)) {
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) result.put(e.getKey(), convert(e.getValue(), arg, path));
                return result;
            }
            type = raw;
        }
        Class<?> c = type instanceof Class ? (Class<?>) type : Object.class;
        if (c.isPrimitive()) c = c == int.class ? Integer.class : c == long.class ? Long.class : c == double.class ? Double.class
                : c == float.class ? Float.class : c == boolean.class ? Boolean.class : c == short.class ? Short.class : Byte.class;
        if (c.isInstance(o)) return o;
        if (o instanceof Number) {
            Number n = (Number) o;
            // Narrowing is not range-checked: a Long above Integer.MAX_VALUE wraps (3000000000L
            // gives -1294967296) and a Double is truncated, where the real mapper throws for both.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
        }
        if (o instanceof Timestamp && c == Date.class) return ((Timestamp) o).toDate();
        if (o instanceof String && c.isEnum()) return Enum.valueOf((Class<Enum>) c, (String) o);
        if (o instanceof Map && !c.isInterface() && !c.getName().startsWith("java.")) {
            return toBean((Map<String, Object>) o, c, path);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + o.getClass().getName() + " to " + c.getName() + " (found in document " + path + ")");
    }

    private static Object toBean(Map<String, Object> data, Class<?> c, String path) {
        Bean bean = Bean.of(c);
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object result = constructor.newInstance();
            // Keys with no matching setter or field are skipped silently. The real mapper logs a
            // warning for them, or throws when the class has @ThrowOnExtraProperties.
            for (Map.Entry<String, Object> e : data.entrySet()) {
                Method m = bean.setters.get(e.getKey());
                Field f = bean.fields.get(e.getKey());
                if (m != null) {
                    Object value = convert(e.getValue(), m.getGenericParameterTypes()[0], path);
                    if (value != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(result, value);
                } else if (f != null) {
                    Object value = convert(e.getValue(), f.getGenericType(), path);
                    if (value != null || !f.getType().isPrimitive()) f.set(result, value);
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The properties of a class as the real mapper finds them: public getters and fields, then setters or fields for those. */
    private static final class Bean {
        private static final Map<Class<?>, Bean> CACHE = new HashMap<>();
        final Map<String, AccessibleObject> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
        final Set<String> serverTimestamps = new HashSet<>();

        static synchronized Bean of(Class<?> c) {
            Bean bean = CACHE.get(c);
            if (bean == null) {
                bean = new Bean(c);
                CACHE.put(c, bean);
            }
            return bean;
        }

        private Bean(Class<?> c) {
            Map<String, String> properties = new HashMap<>(); // lower case -> name
            for (Method m : c.getMethods()) {
                String n = m.getName();
                // @Exclude is checked neither here nor for fields, so excluded members are still
                // written; the real mapper leaves them out.
                if ((n.startsWith("get") || n.startsWith("is")) && !n.equals("getClass") && m.getParameterTypes().length == 0
                        && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())) {
                    add(properties, m, name(m));
                }
            }
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) add(properties, f, name(f));
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                            && properties.containsKey(name(m).toLowerCase(Locale.US)) && !setters.containsKey(name(m))) {
                        m.setAccessible(true);
                        setters.put(name(m), m);
                        if (m.isAnnotationPresent(ServerTimestamp.class)) serverTimestamps.add(name(m));
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && properties.containsKey(name(f).toLowerCase(Locale.US))) {
                        f.setAccessible(true);
                        if (!fields.containsKey(name(f))) fields.put(name(f), f);
                        if (f.isAnnotationPresent(ServerTimestamp.class)) serverTimestamps.add(name(f));
                    }
                }
            }
        }

        private void add(Map<String, String> properties, AccessibleObject member, String name) {
            // A second member whose name differs only in case replaces the mapping silently, where
            // the real mapper throws on such a conflict.
            properties.put(name.toLowerCase(Locale.US), name);
            member.setAccessible(true);
            if (!getters.containsKey(name)) getters.put(name, member);
            if (member.isAnnotationPresent(ServerTimestamp.class)) serverTimestamps.add(name);
        }

        /** The @PropertyName, else the member's name without get/set/is and with its leading capitals lower-cased. */
        private static String name(AccessibleObject member) {
            PropertyName annotation = member.getAnnotation(PropertyName.class);
            if (annotation != null) return annotation.value();
            String n = ((Member) member).getName();
            if (member instanceof Field) return n;
            n = n.substring(n.startsWith("is") ? 2 : 3);
            char[] chars = n.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }
    }
}
