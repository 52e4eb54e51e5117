package com.quavitia.plane2.utils;

/**
 * 输入验证结果
 */
public class ValidationResult {

  /**
   * The defaults describe a passing result, so the checks only set fields when validation fails.
   */
  private boolean valid = true;                                                   //是否合法
  private String message = "";                                                    //验证不合法时的错误消息

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  //////////////////////////////////// 以下是常用验证方法 /////////////////////////////////////
  /**
   * 验证非空
   */
  public static ValidationResult checkNotEmpty(String content) {
    ValidationResult rt = new ValidationResult();
    // content must not be null, since every check here calls isEmpty on it directly.
    if(content.isEmpty()) {
      rt.setValid(false);
      rt.setMessage("不能为空");
    }

    return rt;
  }

  /**
   * 验证月(01-12)
   */
  public static ValidationResult checkMonth(String content, boolean isAllowEmpty) {
    ValidationResult rt = new ValidationResult();
    // Empty input passes when isAllowEmpty is true and fails with the empty message otherwise.
    // Non-empty input is then matched against the format.
    if(content.isEmpty()) {
      if(!isAllowEmpty){
        rt.setValid(false);
        rt.setMessage("不能为空");
      }
    } else if(!content.matches("^(0[1-9])|(1[0-2])$")) {
      rt.setValid(false);
      rt.setMessage("格式错误");
    }

    return rt;
  }

  /**
   * 验证两位数字
   */
  public static ValidationResult checkTwoDigits(String content, boolean isAllowEmpty) {
    ValidationResult rt = new ValidationResult();
    if(content.isEmpty()) {
      if(!isAllowEmpty){
        rt.setValid(false);
        rt.setMessage("不能为空");
      }
    } else if(!content.matches("^[0-9]{2}$")) {
      rt.setValid(false);
      rt.setMessage("格式错误");
    }

    return rt;
  }

  /**
   * 验证三位数字
   */
  public static ValidationResult checkThreeDigits(String content, boolean isAllowEmpty) {
    ValidationResult rt = new ValidationResult();
    if(content.isEmpty()) {
      if(!isAllowEmpty){
        rt.setValid(false);
        rt.setMessage("不能为空");
      }
    } else if(!content.matches("^[0-9]{3}$")) {
      rt.setValid(false);
      rt.setMessage("格式错误");
    }

    return rt;
  }
  /**
   * 验证身份证号
   */
  public static ValidationResult checkIdCard(String content, boolean isAllowEmpty) {
    ValidationResult rt = new ValidationResult();
    if(content.isEmpty()) {
      if(!isAllowEmpty){
        rt.setValid(false);
        rt.setMessage("不能为空");
      }
    } else if(!content.matches("^[0-9xX]{18}$")) {
      rt.setValid(false);
      rt.setMessage("格式错误");
    }

    return rt;
  }

  /**
   * 验证手机号
   */
  public static ValidationResult checkPhone(String content, boolean isAllowEmpty) {
    ValidationResult rt = new ValidationResult();
    if(content.isEmpty()) {
      if(!isAllowEmpty){
        rt.setValid(false);
        rt.setMessage("不能为空");
      }
    } else if(!content.matches("^1[0-9]{10}$")) {
      rt.setValid(false);
      rt.setMessage("格式错误");
    }

    return rt;
  }
}
