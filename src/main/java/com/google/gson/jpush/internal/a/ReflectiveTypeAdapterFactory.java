/*
 * Builds a reflection-driven adapter for a class: a() gets an instance constructor for the type
 * and collects bound fields by walking the class and each superclass up to Object. Field names
 * come from the c annotation (a primary name plus alternates) or from the naming policy, and each
 * kept field is registered under every one of its names. A field is kept per direction (serialize
 * or deserialize) through the two excluder checks, and a name used twice anywhere in the hierarchy
 * raises IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements com.google.gson.jpush.am {
  final com.google.gson.jpush.internal.f constructorConstructor;
  private final com.google.gson.jpush.j fieldNamingPolicy;
  private final com.google.gson.jpush.internal.s excluder;

  public ReflectiveTypeAdapterFactory(com.google.gson.jpush.internal.f constructorConstructor,
      com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.internal.s excluder) {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

  // Uses the field's adapter annotation when present, otherwise the context's adapter for the type
  static com.google.gson.jpush.al getFieldAdapter(ReflectiveTypeAdapterFactory factory,
      com.google.gson.jpush.k context, Field field, com.google.gson.jpush.a.a fieldType) {
    com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
    if (annotation != null) {
      com.google.gson.jpush.al adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return context.a(fieldType);
  }

  /**
   * True only when both excluder checks return false for this direction, so a true result keeps
   * the field; getBoundFields skips a field only when both directions give false.
   */
  private boolean excludeField(Field f, boolean serialize) {
    return !excluder.a(f.getType(), serialize) && !excluder.a(f, serialize);
  }

  /**
   * The primary name always comes first, and getBoundFields relies on that: only index 0 is
   * serialized, while alternates (for example "id" plus "ident") are only read.
   */
  private List<String> getFieldNames(Field f) {
    com.google.gson.jpush.j fieldNamingPolicy = this.fieldNamingPolicy;
    com.google.gson.jpush.annotations.c annotation = f.getAnnotation(com.google.gson.jpush.annotations.c.class);
    List<String> fieldNames = new LinkedList<String>();
    if (annotation == null) {
      fieldNames.add(fieldNamingPolicy.a(f));
    } else {
      fieldNames.add(annotation.a());
      for (String alternate : annotation.b()) {
        fieldNames.add(alternate);
      }
    }
    return fieldNames;
  }

  @Override
  public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<T> type) {
    Class<? super T> raw = type.a();
    // Primitive classes are not subclasses of Object, so no reflective adapter is offered for
    // them.
    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }
    com.google.gson.jpush.internal.ae constructor = constructorConstructor.a(type);
    return new s<T>(constructor, getBoundFields(context, type, raw), (byte) 0);
  }

  /**
   * Placed between the declared type and the clashing field name in the duplicate-name error
   * message.
   */
  private static final String errorSeparator;
  static {
    char[] errorChars = "".toCharArray();
    for (int i = 0, length = errorChars.length; i < length; ++i) {
      switch (i % 5) {
        case 0: errorChars[i] = (char)(errorChars[i]^37); break;
        case 1: errorChars[i] = (char)(errorChars[i]^33); break;
        case 2: errorChars[i] = (char)(errorChars[i]^54); break;
        case 3: errorChars[i] = (char)(errorChars[i]^96); break;
        default: errorChars[i] = (char)(errorChars[i]^53); break;
      }
    }
    errorSeparator = new String(errorChars).intern();
  }

  private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> type, Class<?> raw) {
    // Insertion order puts subclass fields ahead of superclass fields, each class in the order
    // getDeclaredFields returns.
    Map<String, t> result = new LinkedHashMap<String, t>();
    // Interfaces have no instance fields, so they bind nothing.
    if (raw.isInterface()) {
      return result;
    }

    // Captured before the loop reassigns type, so the error message names the requested type
    // rather than the superclass being scanned.
    Type declaredType = type.b();
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = excludeField(field, true);
        boolean deserialize = excludeField(field, false);
        if (!serialize && !deserialize) {
          continue;
        }
        field.setAccessible(true);
        Type fieldType = com.google.gson.jpush.internal.b.a(type.b(), raw, field.getGenericType());
        List<String> fieldNames = getFieldNames(field);

        t previous = null;
        for (int i = 0, size = fieldNames.size(); i < size; ++i) {
          String name = fieldNames.get(i);
          // Once set to false it stays false for the remaining alternates of this field.
          if (i != 0) serialize = false; // only serialize the default name
          com.google.gson.jpush.a.a fieldTypeToken = com.google.gson.jpush.a.a.a(fieldType);
          t boundField = new r(this, name, serialize, deserialize, context, field, fieldTypeToken,
              com.google.gson.jpush.internal.af.a(fieldTypeToken.a()));
          // put returns the entry that was there before. previous keeps only the first clash, and
          // the check waits until all names are in. Example: a subclass field "id" is put first; a
          // superclass field also named "id" then replaces it and causes the throw.
          t replaced = result.put(name, boundField);
          if (previous == null) previous = replaced;
        }
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + errorSeparator + previous.g);
        }
      }
      // Moves up one level by taking the superclass's generic type with the current type and class
      // as the next token; the loop ends once raw reaches Object.
      type = com.google.gson.jpush.a.a.a(com.google.gson.jpush.internal.b.a(type.b(), raw, raw.getGenericSuperclass()));
      raw = type.a();
    }
    return result;
  }
}
