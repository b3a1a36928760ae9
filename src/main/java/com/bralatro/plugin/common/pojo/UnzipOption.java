/*
 * Plain holder for the three strings one unzip call needs, filled by setters before
 * FileOperationModule.unzip reads it; the tests pass a null password for an unencrypted archive.
 */
package com.bralatro.plugin.common.pojo;

/**
 * 文件解压参数。
 */
public class UnzipOption {
  /**
   * zip文件路径
   */
  private String zipPath;

  /**
   * 解压输出目录
   */
  private String output;

  /**
   * zip密码，没有密码时为null
   */
  private String password;

  public String getZipPath() {
    return zipPath;
  }

  public String getOutput() {
    return output;
  }

  public String getPassword() {
    return password;
  }

  public void setZipPath(String zipPath) {
    this.zipPath = zipPath;
  }

  public void setOutput(String output) {
    this.output = output;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
