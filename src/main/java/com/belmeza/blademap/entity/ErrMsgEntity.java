/*
 * Turns a numeric error code into a fixed Chinese message when constructed. Codes 1 to 8 each get
 * their own text; for example, 2 yields the not-logged-in message and 8 the no-cars-nearby
 * message.
 */
package com.belmeza.blademap.entity;

public class ErrMsgEntity extends BaseEntity {
    private int errCode;           //错误代码
    private String errMsg;            //错误信息


    /**
     * Being private, these constructors leave the single-code constructor as the only public way
     * to build one.
     */
    private ErrMsgEntity() {

    }

    private ErrMsgEntity(int errCode, String errMsg) {

    }

    /**
     * A code outside 1 to 8 leaves errMsg null. A later setErrCode changes only the code, not the
     * message.
     */
    public ErrMsgEntity(int errCode) {
        this.errCode = errCode;
        switch (errCode) {
            case 1:
                errMsg = "校验错误";
                break;
            case 2:
                errMsg = "未登录";
                break;
            case 3:
                errMsg = "用户不存在";
                break;
            case 4:
                errMsg = "用户是登录状态";
                break;
            case 5:
                errMsg = "数据库错误";
                break;
            case 6:
                errMsg = "上个订单未完成";
                break;
            case 7:
                errMsg = "取消失败";
                break;
            case 8:
                errMsg = "周围没有车";
                break;

        }
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
