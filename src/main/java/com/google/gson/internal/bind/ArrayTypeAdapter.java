/*
 * Gson adapter between JSON arrays and Java arrays of any component type, including primitives.
 * FACTORY accepts only array types. It fetches the component's adapter from Gson and builds an
 * adapter that wraps it in TypeAdapterRuntimeTypeWrapper. Reading collects elements in a list
 * first, since the length is known only when the JSON array ends.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapt an array of objects.
 */
public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public <T> TypeAdapter<T> create(Gson gson,
        TypeToken<T> typeToken) {
      Type type = typeToken.getType();
      // Generic arrays such as List<String>[] and array classes such as int[] both qualify. Any
      // other type returns null, so Gson consults its other factories.
      if (!(type instanceof GenericArrayType || type instanceof Class && ((Class<?>) type).isArray())) {
        return null;
      }

      Type componentType = $Gson$Types.getArrayComponentType(type);
      TypeAdapter<?> componentTypeAdapter = gson.getAdapter(TypeToken.get(componentType));
      // The raw component class, for example String for List<String>[]'s erasure or int for int[],
      // is kept because Array.newInstance needs a Class.
      return new ArrayTypeAdapter(gson, componentTypeAdapter,
          $Gson$Types.getRawType(componentType));
    }
  };

  private final Class<E> componentType;
  private final TypeAdapter<E> componentTypeAdapter;

  public ArrayTypeAdapter(Gson context,
      TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
    this.componentTypeAdapter = new TypeAdapterRuntimeTypeWrapper<E>(context, componentTypeAdapter, componentType);
    this.componentType = componentType;
  }

  @Override public Object read(JsonReader in) throws IOException {
    // JSON null yields a null array, not an empty one.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    List<E> list = new ArrayList<E>();
    in.beginArray();
    while (in.hasNext()) {
      E instance = componentTypeAdapter.read(in);
      list.add(instance);
    }
    in.endArray();

    // For a primitive component class this creates, for example, an int[], and Array.set unboxes
    // each element into it.
    Object array = Array.newInstance(componentType, list.size());
    for (int i = 0; i < list.size(); i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @SuppressWarnings("unchecked")
  @Override public void write(JsonWriter out, Object array) throws IOException {
    if (array == null) {
      out.nullValue();
      return;
    }

    out.beginArray();
    // Array.getLength and Array.get work for primitive arrays too, boxing each element before it
    // reaches the component adapter.
    for (int i = 0, length = Array.getLength(array); i < length; i++) {
      E value = (E)Array.get(array, i);
      componentTypeAdapter.write(out, value);
    }
    out.endArray();
  }
}
