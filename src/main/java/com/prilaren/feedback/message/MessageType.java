package com.prilaren.feedback.message;

/**
 * Kind of a chat row. typeValue is what Message stores, since the enum itself is not persisted.
 */
public enum MessageType {
    TEXT(0),
    IMAGE(1),
    OPTION(2),
    ASK(3),
    TIP(4);

    public int typeValue;

    MessageType(int typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * Null for a value no type has.
     */
    public static MessageType typeForInt(int typeValue) {
        for (MessageType type : values()) {
            if (type.typeValue == typeValue) {
                return type;
            }
        }
        return null;
    }

    public static int typeValueByType(MessageType type) {
        return type.typeValue;
    }
}
