package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for Date. Although this class appears stateless, it is not.
 * DateFormat captures its time zone and locale when it is created, which gives
 * this class state. DateFormat isn't thread safe either, so this class has
 * to synchronize its read and write methods.
 */
public final class DateTypeAdapter extends TypeAdapter<Date> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
    }
  };

  /**
   * The US-locale format is used for all writing, so output does not depend on the device locale.
   */
  private final DateFormat enUsFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
  private final DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT);

  @Override public Date read(JsonReader in) throws IOException {
    return readDate(in);
  }
  /**
   * Only the string parse below holds the lock. Reading the token does not.
   */
  public Date readDate(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    return deserializeToDate(in.nextString());
  }

  @Override public void write(JsonWriter out, Date value) throws IOException {
    writeDate(out, value);
  }
  public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
    if (value == null) {
      out.nullValue();
    } else {
      String dateFormatAsString = enUsFormat.format(value);
      out.value(dateFormatAsString);
    }
  }

  /**
   * Tries the device-locale format, then the US format, then ISO 8601. JsonSyntaxException
   * carrying the input is thrown only when all three fail.
   */
  private synchronized Date deserializeToDate(String value) {
    Date date;
    try {
      date = localFormat.parse(value);
    } catch (ParseException ignored) { // try other way
      try {
        date = enUsFormat.parse(value);
      } catch (ParseException ignoredExc) {
          try {
              date = ISO8601Utils.parse(value, new ParsePosition(0));
          } catch (ParseException e) {
              throw new JsonSyntaxException(value, e);
          }
      }
    }
    return date;
  } ;
}
