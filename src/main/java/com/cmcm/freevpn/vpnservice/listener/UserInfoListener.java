package com.cmcm.freevpn.vpnservice.listener;

import com.cmcm.freevpn.cloud.model.SimpleUserInfo;

/**
 * 获取到最新的用户状态
 */
public interface UserInfoListener {
    /**
     * 用户状态变更上报
     *
     * @param userInfo 最新登录用户信息
     */
    void onUserInfoChanged(SimpleUserInfo userInfo, boolean replace);
}
