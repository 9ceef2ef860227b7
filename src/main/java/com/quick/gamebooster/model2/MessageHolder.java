package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.data.MessageInfo;

/**
 * The placeholder MessageInfo is replaced by the constructor argument.
 */
public class MessageHolder {
    private MessageInfo message = new MessageInfo();

    public MessageHolder(MessageInfo message) {
        // A null argument leaves getMessage() returning null.
        this.message = message;
    }

    public MessageInfo getMessage() {
        return message;
    }

    
}
