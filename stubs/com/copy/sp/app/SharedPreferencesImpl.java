/*
 * Stand-in for the repackaged framework class com.copy.sp.app.SharedPreferencesImpl (a copy of the hidden
 * android.app.SharedPreferencesImpl, whose constructor is not reachable): a small working SharedPreferences
 * kept in an explicit file in Android's preferences XML format.
 */
package com.copy.sp.app;

import android.content.SharedPreferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Preferences read from the file when created and written back (whole file, through a temporary file)
 * on every commit/apply. A missing or unreadable file counts as empty.
 */
public final class SharedPreferencesImpl implements SharedPreferences {

    private static final Object CONTENT = new Object();

    private final File mFile;
    private final Map<String, Object> mMap = new HashMap<String, Object>();
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> mListeners =
            new WeakHashMap<OnSharedPreferenceChangeListener, Object>();

    public SharedPreferencesImpl(File file) {
        mFile = file;
        load();
    }

    private void load() {
        if (mFile == null || !mFile.isFile() || mFile.length() == 0) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mFile);
            NodeList children = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (!(node instanceof Element)) {
                    continue;
                }
                Element e = (Element) node;
                String name = e.getAttribute("name");
                String tag = e.getTagName();
                String value = e.getAttribute("value");
                if ("string".equals(tag)) {
                    mMap.put(name, e.getTextContent());
                } else if ("int".equals(tag)) {
                    mMap.put(name, Integer.parseInt(value));
                } else if ("long".equals(tag)) {
                    mMap.put(name, Long.parseLong(value));
                } else if ("float".equals(tag)) {
                    mMap.put(name, Float.parseFloat(value));
                } else if ("boolean".equals(tag)) {
                    mMap.put(name, Boolean.parseBoolean(value));
                } else if ("set".equals(tag)) {
                    Set<String> set = new LinkedHashSet<String>();
                    NodeList items = e.getElementsByTagName("string");
                    for (int j = 0; j < items.getLength(); j++) {
                        set.add(items.item(j).getTextContent());
                    }
                    mMap.put(name, set);
                }
            }
        } catch (Exception e) {
            mMap.clear();
        }
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        return new HashMap<String, Object>(mMap);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        String v = (String) mMap.get(key);
        return v != null ? v : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> v = (Set<String>) mMap.get(key);
        return v != null ? new HashSet<String>(v) : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Integer v = (Integer) mMap.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Long v = (Long) mMap.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Float v = (Float) mMap.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean v = (Boolean) mMap.get(key);
        return v != null ? v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return mMap.containsKey(key);
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.put(listener, CONTENT);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mListeners.remove(listener);
    }

    private boolean writeToFile() {
        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(mFile.getPath() + ".tmp");
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            try {
                w.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
                for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                    writeEntry(w, entry.getKey(), entry.getValue());
                }
                w.write("</map>\n");
            } finally {
                w.close();
            }
            if (!tmp.renameTo(mFile)) {
                mFile.delete();
                if (!tmp.renameTo(mFile)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    private static void writeEntry(Writer w, String name, Object value) throws IOException {
        String n = escape(name);
        if (value instanceof String) {
            w.write("    <string name=\"" + n + "\">" + escape((String) value) + "</string>\n");
        } else if (value instanceof Integer) {
            w.write("    <int name=\"" + n + "\" value=\"" + value + "\" />\n");
        } else if (value instanceof Long) {
            w.write("    <long name=\"" + n + "\" value=\"" + value + "\" />\n");
        } else if (value instanceof Float) {
            w.write("    <float name=\"" + n + "\" value=\"" + value + "\" />\n");
        } else if (value instanceof Boolean) {
            w.write("    <boolean name=\"" + n + "\" value=\"" + value + "\" />\n");
        } else if (value instanceof Set) {
            w.write("    <set name=\"" + n + "\">\n");
            for (Object item : (Set<?>) value) {
                w.write("        <string>" + escape(String.valueOf(item)) + "</string>\n");
            }
            w.write("    </set>\n");
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private final class EditorImpl implements Editor {

        private final Map<String, Object> mModified = new HashMap<String, Object>();
        private boolean mClear;

        private Editor put(String key, Object value) {
            synchronized (this) {
                mModified.put(key, value);
            }
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            return put(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            return put(key, values == null ? null : new LinkedHashSet<String>(values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor remove(String key) {
            // null marks a removal, as in the framework.
            return put(key, null);
        }

        @Override
        public synchronized Editor clear() {
            mClear = true;
            return this;
        }

        @Override
        public boolean commit() {
            Set<String> changed = new HashSet<String>();
            Set<OnSharedPreferenceChangeListener> listeners;
            boolean ok;
            synchronized (SharedPreferencesImpl.this) {
                synchronized (this) {
                    if (mClear) {
                        changed.addAll(mMap.keySet());
                        mMap.clear();
                        mClear = false;
                    }
                    for (Map.Entry<String, Object> entry : mModified.entrySet()) {
                        if (entry.getValue() == null) {
                            if (mMap.remove(entry.getKey()) != null) {
                                changed.add(entry.getKey());
                            }
                        } else {
                            mMap.put(entry.getKey(), entry.getValue());
                            changed.add(entry.getKey());
                        }
                    }
                    mModified.clear();
                }
                ok = writeToFile();
                listeners = new HashSet<OnSharedPreferenceChangeListener>(mListeners.keySet());
            }
            for (String key : changed) {
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    listener.onSharedPreferenceChanged(SharedPreferencesImpl.this, key);
                }
            }
            return ok;
        }

        @Override
        public void apply() {
            commit();
        }
    }
}
