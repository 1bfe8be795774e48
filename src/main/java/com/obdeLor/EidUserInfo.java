package com.obdeLor;

/**
 * The holder data of an eID read, handed to the eID branch by ActiveCallBack.GetEidUserInfo.
 */
public class EidUserInfo {
}
