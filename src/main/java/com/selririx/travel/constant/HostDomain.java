/*
 * XMPP connection settings: host, service name and the standard client port 5222.
 */
package com.selririx.travel.constant;

interface HostDomain {

	//XMPP主机。
	String xmpp_host = "im.travelapp.example";

	//XMPP主机名称。
	String xmpp_service_name = "im.travelapp.example";

	//XMPP主机端口。
	int xmpp_port = 5222;
}
