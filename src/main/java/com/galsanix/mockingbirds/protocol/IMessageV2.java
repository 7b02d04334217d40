/*
 * Envelope accessors that TypeProcessor copies between message objects and BaseMessage: id, topic,
 * device id.
 */
package com.galsanix.mockingbirds.protocol;

public interface IMessageV2 {

    String getId();

    String getTopic();

    void setId(String id);

    void setTopic(String topic);

    String getDeviceId();

    void setDeviceId(String deviceId);
}
