/*
 * Gson factory that honors a @JsonAdapter annotation on the target class. It instantiates the
 * class the annotation names and turns it into a type adapter, accepting any of four kinds. The
 * result is made null-safe. Classes without the annotation return null, so Gson falls back to
 * other factories.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

/**
 * Given a type T, looks for the annotation {@link JsonAdapter} and uses an
 * instance of the specified class as the default type adapter.
 */
public final class JsonAdapterAnnotationTypeAdapterFactory implements TypeAdapterFactory {
  private final ConstructorConstructor constructorConstructor;

  public JsonAdapterAnnotationTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
    this.constructorConstructor = constructorConstructor;
  }

  @SuppressWarnings("unchecked") // Factory type is unchecked anyway
  @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> targetType) {
    // Only annotations on the target's raw class are read here.
    JsonAdapter jsonAdapter = targetType.getRawType().getAnnotation(JsonAdapter.class);
    if (jsonAdapter == null) {
      return null;
    }
    return (TypeAdapter<T>)
        getTypeAdapter(constructorConstructor, gson, targetType, jsonAdapter);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  TypeAdapter<?> getTypeAdapter(ConstructorConstructor constructorConstructor, Gson gson,
      TypeToken<?> type, JsonAdapter annotation) {
    Class<?> value = annotation.value();
    TypeAdapter<?> typeAdapter;
    // The named class is created through the same ConstructorConstructor Gson uses for ordinary
    // objects.
    Object instance = constructorConstructor.get(TypeToken.get(value)).construct();
    if (instance instanceof TypeAdapter) {
      typeAdapter = (TypeAdapter<?>) instance;
    } else if (instance instanceof TypeAdapterFactory) {
      // A factory may decline this type and return null; that null reaches the caller unchanged.
      typeAdapter = ((TypeAdapterFactory) instance).create(gson, type);
    } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
      // A class implementing both interfaces serves both directions. A missing half is passed to
      // TreeTypeAdapter as null.
      JsonSerializer serializer = instance instanceof JsonSerializer
          ? (JsonSerializer) instance : null;
      JsonDeserializer deserializer = instance instanceof JsonDeserializer
          ? (JsonDeserializer) instance : null;
      typeAdapter = new TreeTypeAdapter(
          serializer, deserializer, gson, type, null);
    } else {
      // Any other class is rejected at adapter lookup time rather than during serialization.
      throw new IllegalArgumentException(
          "@JsonAdapter value must be TypeAdapter, TypeAdapterFactory, "
              + "JsonSerializer or JsonDeserializer reference.");
    }
    // nullSafe wraps the adapter so Java null is written as JSON null and JSON null reads as null
    // without calling it.
    return typeAdapter != null
        ? typeAdapter.nullSafe() : typeAdapter;
  }
}
