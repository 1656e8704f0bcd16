package com.selvafen.service;

import java.util.UUID;

public class UUIDGenerator {

    /**
     * A fresh random id on each call, as 32 hex digits.
     */
    public static String generator() {
        // Removing the four hyphens turns the 36-character form into 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
