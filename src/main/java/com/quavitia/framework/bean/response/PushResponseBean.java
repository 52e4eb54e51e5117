/*
 * Response type that adds nothing to the fields of BaseResponseBean.
 */
package com.quavitia.framework.bean.response;

public class PushResponseBean extends BaseResponseBean {

}
