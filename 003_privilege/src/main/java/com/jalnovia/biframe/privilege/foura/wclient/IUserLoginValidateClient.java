package com.jalnovia.biframe.privilege.foura.wclient;

/**
 * <p>
 * 
 * Description:
 * </p>
 * <p>
 * 用于验证用户的客户端. 当从4A页面跳过来登录的时候，首先要对用户进行验证，然后再创建用户session信息、到功能岛主页面.
 * </p>
 */
public interface IUserLoginValidateClient
{

    /**
     * 用于权限信息loadIn成功后将客户端重定向到的路径
     * @return String
     */
    public String getSuccessRedirectUrl();

    /**
     * 用于权限信息loadIn失败后将客户端重定向到的路径
     * @return String
     */
    public String getFailureRedirectUrl();

    /**
     * @param userID String 用户ID
     * @param userTokenId String 待验证的用户唯一Token
     * @return true or false
     */

    public boolean validateUserIsLogined(String userID, String userTokenId);
}
