/*
 * Holds a code, a message and an optional text map, with getters only. The two-argument
 * constructor leaves data null, so callers of getData must allow for null.
 */
package com.obbenix.base.pub;

import java.util.Map;

public class PostDto {
    private String code;
    private String message;
    private Map<String, String> data;

    public PostDto(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public PostDto(String code, String message, Map<String, String> data) {
        this(code, message);
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }
}
