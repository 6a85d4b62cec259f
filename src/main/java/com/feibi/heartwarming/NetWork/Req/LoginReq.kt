package com.feibi.heartwarming.NetWork.Req

/**
 * Login request with the account's username (email) and password.
 */
class LoginReq(
    var username: String,
    var password: String
)
