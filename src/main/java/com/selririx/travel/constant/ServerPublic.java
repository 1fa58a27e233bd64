/*
 * Server base URL, ending in a slash, and the error-report endpoint built from it.
 */
package com.selririx.travel.constant;

interface ServerPublic extends HostDomain {

    String baseUrl = "http://mobile.travelapp.example:8081/guide/1.2/";
	String Url_getErrInfo = baseUrl + "postErrInfo";

}
