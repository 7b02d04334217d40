/*
 * Holds one process-wide registry that builds a TypeProcessor per message class on first use and
 * reuses it for both conversions. toData keys the cache by the object's runtime class, and
 * fromData by the requested class. Registration parses before caching, so a class whose parse
 * fails is never stored and is parsed again on its next use.
 */
package com.galsanix.mockingbirds.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAnnotationRegistry {

    private Map<Class<? extends IMessageV2>, TypeProcessor> processorCache = new ConcurrentHashMap<>();
    private final static Object lock = new Object();
    /**
     * volatile so that the double-checked initialization in getInstance publishes a fully built
     * instance.
     */
    private volatile static MessageAnnotationRegistry instance = null;

    public static MessageAnnotationRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MessageAnnotationRegistry();
                }
            }
        }
        return instance;
    }

    private MessageAnnotationRegistry() {

    }

    /**
     * Always parses afresh and overwrites any processor already cached for the class.
     */
    public TypeProcessor register(Class<? extends IMessageV2> clazz) throws Exception {
        TypeProcessor processor = new TypeProcessor(clazz);
        processor.parse();
        processorCache.put(clazz, processor);
        return processor;
    }

    public Protocol.BaseMessage toData(IMessageV2 data) throws Exception {
        TypeProcessor processor;
        if (!processorCache.containsKey(data.getClass())) {
            processor = this.register(data.getClass());
        } else {
            processor = processorCache.get(data.getClass());
        }

        return processor.toData(data);
    }

    public <T extends IMessageV2> T fromData(Protocol.BaseMessage data, Class<T> clazz) throws Exception {
        TypeProcessor processor;
        if (!processorCache.containsKey(clazz)) {
            processor = this.register(clazz);
        } else {
            processor = processorCache.get(clazz);
        }
        return processor.fromData(data);
    }
}
