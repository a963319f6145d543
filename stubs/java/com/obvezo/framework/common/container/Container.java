/* Stand-in for the host's extension API: only what the random forest peers call. */
package com.obvezo.framework.common.container;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named contents, such as the files that a built model leaves behind. */
public class Container {
    private final Map<Key, byte[]> contents = new LinkedHashMap<>();

    /** The name of one content. */
    public static class Key {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public void put(String name, byte[] content) {
        contents.put(new Key(name), content);
    }

    public Iterator<Key> getKeyIterator() {
        return contents.keySet().iterator();
    }

    public InputStream getContentFromInputStream(Key key) {
        return new ByteArrayInputStream(contents.get(key));
    }
}
