/*
 * Stand-in for the umeng social share SDK's com.umeng.socialize.controller.RequestType (not served
 * by a public registry): the kind of request a share controller is made for.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL, ANALYTICS
}
