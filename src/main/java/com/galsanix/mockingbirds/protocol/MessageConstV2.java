package com.galsanix.mockingbirds.protocol;

/**
 * Integer codes for MessageType.type, which selects the builder function in TypeProcessor.toData,
 * plus a protocol version constant.
 */
public class MessageConstV2 {

    public static final int TYPE_DATA = 0;
    public static final int TYPE_REPORT = 10;

    public static final int TYPE_REQUEST = 20;
    public static final int TYPE_RESPONSE = 21;
    public static final int TYPE_ACK = 100;
    public static final int TYPE_HANDSHAKE = 110;
    public static final int TYPE_HEARTBEAT = 120;

    public static final int MOCKING_VERSION = 2;
}
