// Stand-in for the platform's settings tree (com.mathworks.services.settings), written from its callers.
package com.mathworks.services.settings;

/** Turns a setting's value of type T into the stored key value of type K (an array of numbers) and back. */
public abstract class SettingKeyConverter<T, K> {

    protected abstract T createObject(K keyValue) throws SettingTypeException;

    protected abstract K createKeyValue(T value);

    T toObject(String stored) throws SettingTypeException {
        String[] parts = stored.isEmpty() ? new String[0] : stored.split(",", -1);
        Double[] values = new Double[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = parts[i].equals("null") ? null : Double.valueOf(parts[i]);
        @SuppressWarnings("unchecked") K k = (K) values;
        return createObject(k);
    }

    String toStored(T value) {
        Object k = createKeyValue(value);
        StringBuilder sb = new StringBuilder();
        for (Object o : (Object[]) k)
            sb.append(sb.length() == 0 ? "" : ",").append(o);
        return sb.toString();
    }
}
