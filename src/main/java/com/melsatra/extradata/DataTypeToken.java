/*
 * Gson TypeToken subclass that captures the generic type Data for deserialization.
 */
package com.melsatra.extradata;

import com.google.gson.reflect.TypeToken;

final class DataTypeToken extends TypeToken<Data> {
}
