package com.cmcm.freevpn.cloud.model;

/**
 * The quota part of a user, as answered after quota is used: the fields of the user info without
 * the sign-in record.
 */
public class SimpleUserInfo extends UserInfoV1WithoutSignin {
}
