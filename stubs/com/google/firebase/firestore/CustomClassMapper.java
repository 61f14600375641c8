// Stand-in for Firestore's Java-bean mapping (Firestore is not served here): turns the app's
// objects into stored values (set, add, update) and stored documents into the app's classes
// (toObject). Properties come from public getters (getX, isX -> x), public fields and setters
// (any visibility) or private fields of a known property; @PropertyName renames, @Exclude skips. Ints are stored
// as Long, floats as Double, Dates as Timestamp.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {

    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private CustomClassMapper() {
    }

    // ---- objects -> stored values (FieldValues are kept for the store to apply)

    static Object serialize(Object o) {
        // Nested values are followed here with no depth limit, so an object that refers back to
        // itself recurses until the stack overflows. Firestore stops at a depth of 500 and throws.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double
                || o instanceof Timestamp || o instanceof DocumentReference || o instanceof FieldValue) {
            return o;
        }
        if (o instanceof Integer) {
            return ((Integer) o).longValue();
        }
        if (o instanceof Float) {
            return ((Float) o).doubleValue();
        }
        if (o instanceof Number) {
            throw new IllegalArgumentException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) {
            throw new IllegalArgumentException("Characters are not supported, please use Strings");
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) e.getKey(), serialize(e.getValue()));
            }
            return map;
        }
        if (o instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) o) {
                list.add(serialize(element));
            }
            return list;
        }
        if (o instanceof Collection) {
            throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            // Enum constants are stored by their plain name here, and the lookup in toClass
            // matches only that name. Firestore also honours @PropertyName on an enum constant,
            // both when writing and when reading.
            return ((Enum<?>) o).name();
        }
        return bean(o.getClass()).serialize(o);
    }

    // ---- stored values -> the app's types

    static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T result = (T) deserialize(o, clazz);
        return result;
    }

    private static Object deserialize(Object o, Type type) {
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (o == null) {
                return null;
            }
            if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
                if (!(o instanceof List)) {
                    throw error("Expected a List while deserializing, but got a " + o.getClass());
                }
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) o) {
                    list.add(deserialize(element, arguments[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (!(o instanceof Map)) {
                    throw error("Expected a Map while deserializing, but got a " + o.getClass());
                }
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    map.put((String) e.getKey(), deserialize(e.getValue(), arguments[1]));
                }
                return map;
            }
            return toClass(o, raw);
        }
        if (type instanceof Class) {
            return toClass(o, (Class<?>) type);
        }
        if (type instanceof WildcardType) {
            return deserialize(o, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw error("Converting to Arrays is not supported, please use Lists instead");
        }
        return Values.copy(o);
    }

    private static Object toClass(Object o, Class<?> c) {
        if (o == null) {
            return null;
        }
        if (c == Object.class || List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            return Values.copy(o);
        }
        if (c == String.class) {
            if (o instanceof String) return o;
            throw error("Failed to convert value of type " + o.getClass().getName() + " to String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (o instanceof Boolean) return o;
            throw error("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        }
        if (c == Integer.class || c == int.class) {
            if (o instanceof Long || o instanceof Double) {
                double value = ((Number) o).doubleValue();
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return ((Number) o).intValue();
                throw error("Numeric value out of 32-bit integer range: " + value + ". Did you mean to use a long or double instead of an int?");
            }
            throw error("Failed to convert a value of type " + o.getClass().getName() + " to int");
        }
        if (c == Long.class || c == long.class) {
            if (o instanceof Long) return o;
            if (o instanceof Double) {
                double value = (Double) o;
                if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) return (long) value;
                throw error("Numeric value out of 64-bit long range: " + value + ". Did you mean to use a double instead of a long?");
            }
            throw error("Failed to convert a value of type " + o.getClass().getName() + " to long");
        }
        if (c == Double.class || c == double.class || c == Float.class || c == float.class) {
            if (!(o instanceof Number)) {
                throw error("Failed to convert a value of type " + o.getClass().getName() + " to double");
            }
            // A stored Long becomes a double here whatever its size, so longs beyond 2^53 can lose
            // digits silently. Firestore throws a loss-of-precision error when the Long does not
            // convert back exactly.
            double value = ((Number) o).doubleValue();
            return c == Float.class || c == float.class ? (Object) (float) value : (Object) value;
        }
        if (c == Date.class) {
            if (o instanceof Timestamp) return ((Timestamp) o).toDate();
            throw error("Failed to convert value of type " + o.getClass().getName() + " to Date");
        }
        if (c == Timestamp.class) {
            if (o instanceof Timestamp) return o;
            throw error("Failed to convert value of type " + o.getClass().getName() + " to Timestamp");
        }
        if (c == DocumentReference.class) {
            if (o instanceof DocumentReference) return o;
            throw error("Failed to convert value of type " + o.getClass().getName() + " to DocumentReference");
        }
        if (c.isArray()) {
            throw error("Converting to Arrays is not supported, please use Lists instead");
        }
        if (c.isEnum()) {
            if (!(o instanceof String)) {
                throw error("Expected a String while deserializing to enum " + c + " but got a " + o.getClass());
            }
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) return constant;
            }
            throw error("Could not find enum value of " + c.getName() + " for value \"" + o + "\"");
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Character.class) {
            throw error("Deserializing values to " + c.getSimpleName() + " is not supported");
        }
        if (!(o instanceof Map)) {
            throw error("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
        }
        return bean(c).deserialize(FirebaseFirestore.castMap(o));
    }

    private static RuntimeException error(String message) {
        return new RuntimeException("Could not deserialize object. " + message);
    }

    private static synchronized Bean bean(Class<?> c) {
        Bean bean = BEANS.get(c);
        if (bean == null) {
            bean = new Bean(c);
            BEANS.put(c, bean);
        }
        return bean;
    }

    /** "getUserName" -> "userName", "isPrivate" -> "private", "getURL" -> "url". */
    private static String serializedName(String methodName) {
        String stripped = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
        char[] chars = stripped.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static String propertyName(Method method) {
        PropertyName annotation = method.getAnnotation(PropertyName.class);
        return annotation != null ? annotation.value() : serializedName(method.getName());
    }

    private static String propertyName(Field field) {
        PropertyName annotation = field.getAnnotation(PropertyName.class);
        return annotation != null ? annotation.value() : field.getName();
    }

    private static final class Bean {
        private final Class<?> clazz;
        private final Map<String, Method> getters = new LinkedHashMap<>();
        private final Map<String, Field> publicFields = new LinkedHashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> clazz) {
            this.clazz = clazz;
            for (Method method : clazz.getMethods()) {
                String name = method.getName();
                if ((name.startsWith("get") || name.startsWith("is")) && method.getDeclaringClass() != Object.class
                        && !Modifier.isStatic(method.getModifiers()) && method.getReturnType() != Void.TYPE
                        && method.getParameterTypes().length == 0 && !method.isBridge()
                        && !method.isAnnotationPresent(Exclude.class)) {
                    method.setAccessible(true);
                    // A second getter that maps to the same property name silently replaces the
                    // first here, while Firestore throws for conflicting getters.
                    getters.put(propertyName(method), method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isAnnotationPresent(Exclude.class)) {
                    publicFields.put(propertyName(field), field);
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().startsWith("set") && !Modifier.isStatic(method.getModifiers())
                            && method.getReturnType() == Void.TYPE && method.getParameterTypes().length == 1
                            && !method.isBridge() && !method.isSynthetic()) {
                        String name = propertyName(method);
                        if (isProperty(name) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    String name = propertyName(field);
                    if (isProperty(name) && !fields.containsKey(name) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
        }

        private boolean isProperty(String name) {
            return getters.containsKey(name) || publicFields.containsKey(name);
        }

        /**
         * A class with no getters or public fields serializes to an empty map here, while
         * Firestore throws when it finds no properties to serialize on a class.
         */
        Map<String, Object> serialize(Object o) {
            Map<String, Object> map = new HashMap<>();
            try {
                for (Map.Entry<String, Method> e : getters.entrySet()) {
                    map.put(e.getKey(), CustomClassMapper.serialize(e.getValue().invoke(o)));
                }
                for (Map.Entry<String, Field> e : publicFields.entrySet()) {
                    if (!map.containsKey(e.getKey())) {
                        map.put(e.getKey(), CustomClassMapper.serialize(e.getValue().get(o)));
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return map;
        }

        Object deserialize(Map<String, Object> values) {
            Object instance;
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Class " + clazz.getName() + " does not define a no-argument constructor. "
                        + "If you are using ProGuard, make sure these constructors are not stripped.");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            try {
                for (Map.Entry<String, Object> e : values.entrySet()) {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        setter.invoke(instance, CustomClassMapper.deserialize(e.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null) {
                        field.set(instance, CustomClassMapper.deserialize(e.getValue(), field.getGenericType()));
                    } else {
                        Log.w("Firestore", "No setter/field for " + e.getKey() + " found on class " + clazz.getName());
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return instance;
        }
    }
}
