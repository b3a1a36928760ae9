/*
 * Carries the outcome of unzipping a file: a success flag, a message, and, on success, the list of
 * files the zip held. The fail and success factories build the two usual shapes, and the setters
 * let a caller change any field afterwards.
 */
package com.bralatro.plugin.common.pojo;

/**
 * 文件解压结果响应。
 */
public class UnzipResult {
  /**
   * @param success 是否解压成功
   * @param msg     解压成功或失败描述
   */
  public UnzipResult(boolean success, String msg) {
    this.success = success;
    this.msg = msg;
  }

  /**
   * Used by success(). The two-argument constructor leaves fileList null, so a failed result
   * returns null from getFileList.
   */
  public UnzipResult(boolean success, String msg, String[] fileList) {
    this.success = success;
    this.msg = msg;
    this.fileList = fileList;
  }


  /**
   * 是否解压成功
   */
  private boolean success;

  /**
   * 解压成功或失败描述
   */
  private String msg;

  /**
   * 解压成功后，该zip所包含的文件列表
   */
  private String[] fileList;


  /**
   * 实例化一个失败的UnzipResult。
   *
   * @param message Error message.
   */
  public static UnzipResult fail(String message) {
    return new UnzipResult(false, message);
  }

  /**
   * Always carries the fixed success message, so callers tell the outcome apart by isSuccess
   * rather than by the message.
   */
  public static UnzipResult success(String[] fileList) {
    return new UnzipResult(true, "解压成功", fileList);
  }

  public String[] getFileList() {
    return fileList;
  }

  public String getMsg() {
    return msg;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setFileList(String[] fileList) {
    this.fileList = fileList;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
