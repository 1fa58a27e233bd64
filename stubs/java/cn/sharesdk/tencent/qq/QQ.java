// Stand-in for ShareSDK (Mob, cn.sharesdk.*; not served by any registry): the QQ platform's
// name, for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
