/*
 * Splash ad controller type adding nothing to IAdController's contract.
 */
package com.welvotro.sdk.ads.Interface;

public interface ISplashController extends IAdController {

}
