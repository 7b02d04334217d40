/*
 * Converts between an annotated IMessageV2 class and a Protocol.BaseMessage by reflection. parse
 * must run first: it reads @MessageType into the type and sub-type and fills the field caches,
 * which toData and fromData only read afterwards. Encoding walks the cached fields into a
 * key/value wrapper. It then passes that wrapper, with the id, device id, sub-type and topic, to
 * the builder function chosen by the class type. Decoding creates an instance through the public
 * no-argument constructor and routes each key either to its MessageKey field or into a list
 * gathered for a ListMessageKey field.
 */
package com.galsanix.mockingbirds.protocol;

import com.galsanix.mockingbirds.annotation.ListMessageKey;
import com.galsanix.mockingbirds.annotation.MessageKey;
import com.galsanix.mockingbirds.annotation.MessageType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scala.Product2;
import scala.Tuple5;
import scala.collection.Iterator;

public class TypeProcessor {

    private Class<? extends IMessageV2> clazz;
    private int classSubType;
    private int classType;
    /**
     * Fields in getDeclaredFields order, made accessible; toData emits them in this order.
     */
    private List<Field> availableField = new ArrayList<>();
    private Map<Field, MessageKey> normalFieldCache = new HashMap<>();
    /**
     * If two fields declare the same key, the later one in getDeclaredFields order replaces the
     * earlier here, so fromData fills only that one.
     */
    private Map<Integer, Field> keyCache = new HashMap<>();

    private Map<Field, ListMessageKey> listFieldCache = new HashMap<>();
    /**
     * Keyed by the annotation instance, and annotations compare by member values, so list fields
     * with equal start, num and elemType share one entry.
     */
    private Map<ListMessageKey, Field> listKeyCache = new HashMap<>();

    public TypeProcessor(Class<? extends IMessageV2> clazz) {
        this.clazz = clazz;
    }

    /**
     * 开始分析注解，并添加缓存
     */
    public void parse() throws Exception {
        ///首先分析所在的类
        parseClassAnnotation();
        ///分析Filed与Setter
        parseFiledAnnotation();
    }


    /**
     * typeFunction() is indexed by classType to pick the function that builds the outgoing
     * message.
     */
    private MessageBuilderV2 builderV2 = new MessageBuilderV2("");

    /**
     * 将对象转化到消息
     */
    public Protocol.BaseMessage toData(IMessageV2 data) throws Exception {
        MessageBuilder.ListWrapper listWrapper = new MessageBuilder.ListWrapper();
        for (Field field : availableField) {
            if (normalFieldCache.containsKey(field)) {
                Object fieldValue = field.get(data);
                // Null fields are left out of the message instead of being sent under their key.
                if (fieldValue == null) continue;
                listWrapper.add(normalFieldCache.get(field).value(), fieldValue);
            } else {
                ListMessageKey mKey = listFieldCache.get(field);
                List fieldValue = (List)field.get(data);
                int start = mKey.start();
                if (fieldValue == null) continue;
                // Elements take consecutive keys from start: start 5 with [a, b, c] gives keys 5,
                // 6 and 7.
                for (Object val:fieldValue) {
                    listWrapper.add(start++, val);
                }
            }
        }
        // Tuple order matters: id, device id, sub-type, topic, then the collected key/value pairs.
        return builderV2.typeFunction().get(this.classType).apply(Tuple5.apply(data.getId(), data.getDeviceId(), this.classSubType, data.getTopic(), listWrapper.result()));
    }

    /**
     * 将消息转化到对象
     */
    public <T extends IMessageV2> T fromData(Protocol.BaseMessage data) throws Exception {
        // Requires a public no-argument constructor; getConstructor throws NoSuchMethodException
        // otherwise.
        T instance = (T)clazz.getConstructor().newInstance();
        Iterator it = data.values().iterator();
        ///用于存放ListMessageKey数据
        Map<ListMessageKey, List<Object>> temp = new HashMap<>();
        ///生成ListMessageKey对应的List
        for (Map.Entry<ListMessageKey, Field> entry:listKeyCache.entrySet()) {
            // Every list field gets a list up front, so it is set to an empty list even when the
            // message holds none of its keys.
            temp.put(entry.getKey(), (List) createListOfType(entry.getKey().elemType()));
        }
        ///将所有Message中存放的键值对数据设置到指定的Filed上。
        while (it.hasNext()) {
            Product2 next = (Product2) it.next();
            Integer key = (Integer) next._1();
            Object value = next._2();
            // Single-key fields take precedence, so a key claimed by a MessageKey field never
            // reaches a list range. The value is assigned as is, so its runtime type must suit the
            // field.
            if (keyCache.get(key) != null) {
                //设置key
                keyCache.get(key).set(instance, value);
            } else {
                // The first list in map iteration order whose range holds the key and whose
                // elemType accepts the value gets it; a value that matches no field or list is
                // dropped.
                for (ListMessageKey listKey:listFieldCache.values()) {
                    //如果find找到则直接添加然后跳出，否则往下走
                    if (contains(listKey, key) && listKey.elemType().isAssignableFrom(value.getClass())) {
                        temp.get(listKey).add(value);
                        break;
                    }
                }
            }
        }
        //设置listKey的List
        for (Map.Entry<ListMessageKey, List<Object>> entry:temp.entrySet()) {
            listKeyCache.get(entry.getKey()).set(instance, entry.getValue());
        }
        instance.setId(data.getMessageId());
        // Only a MessageV2 carries a topic. For other messages the topic stays as the constructor
        // left it, and an absent topic becomes an empty string.
        if (data instanceof MessageV2) {
            if (((MessageV2) data).topic().isDefined()) {
                instance.setTopic(((MessageV2) data).topic().get());
            } else {
                instance.setTopic("");
            }
        }
        instance.setDeviceId(data.getDeviceId());
        return instance;
    }

    /**
     * 解析类上的注解，设置当前类对应的类型信息
     */
    private void parseClassAnnotation() throws Exception {
        // Without @MessageType parsing stops here, before any field is cached.
        if (clazz.isAnnotationPresent(MessageType.class)) {
            MessageType mType = clazz.getAnnotation(MessageType.class);
            this.classSubType = mType.subType();
            this.classType = mType.type();
        } else {
            throw new ProcessClassException("cannot find @MessageType");
        }
    }

    /**
     * 解析属性上的注解，设置每个属性对应的key
     */
    private void parseFiledAnnotation() throws NoSuchMethodException {
        // Only fields declared on this class are scanned; inherited fields are not.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(MessageKey.class)) {
                MessageKey mKey = field.getAnnotation(MessageKey.class);
                this.normalFieldCache.put(field, mKey);
                //放入KeyCache
                this.keyCache.put(mKey.value(), field);
                parseSetterGetter(field);
            }
            if (field.isAnnotationPresent(ListMessageKey.class)) {
                ListMessageKey mKey = field.getAnnotation(ListMessageKey.class);
                this.listFieldCache.put(field, mKey);
                this.listKeyCache.put(mKey, field);
                parseSetterGetter(field);
            }
        }
    }

    private void parseSetterGetter(Field field) throws NoSuchMethodException {
        // Lets Field.get and Field.set in toData and fromData reach private fields.
        field.setAccessible(true);
        this.availableField.add(field);
    }

    private static <T> List<T> createListOfType(Class<T> type) {
        // The type argument only fixes the static element type; the result is a plain ArrayList.
        return new ArrayList<>();
    }

    private static boolean contains(ListMessageKey key, int current) {
        // With num -1 the range is open, so start 3 matches keys 3 and up. Otherwise it runs from
        // start to start+num-1: start 3 with num 2 matches 3 and 4.
        return (key.num() == -1 && current >= key.start())
                || (key.num() != -1 && current >= key.start() && current <= key.start() + key.num() - 1);
    }
}
