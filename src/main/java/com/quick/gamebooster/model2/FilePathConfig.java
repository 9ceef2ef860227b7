/*
 * Holds a file path string, set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class FilePathConfig {
    public String filePath;

    public FilePathConfig setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
