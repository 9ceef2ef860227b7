package com.quick.gamebooster.model2;

import com.quick.gamebooster.model.PackageItem;

/**
 * The placeholder PackageItem is replaced by the constructor argument.
 */
public class MessageHolder {
    private PackageItem message = new PackageItem();

    public MessageHolder(PackageItem message) {
        // A null argument leaves getMessage() returning null.
        this.message = message;
    }

    public PackageItem getMessage() {
        return message;
    }

    
}
