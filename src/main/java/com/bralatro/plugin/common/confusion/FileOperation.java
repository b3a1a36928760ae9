package com.bralatro.plugin.common.confusion;

/**
 * Marker interface with no methods for the file operations behind FileOperationModule.
 */
public interface FileOperation {
}
