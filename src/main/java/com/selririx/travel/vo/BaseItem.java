/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.selririx.travel.vo;

public class BaseItem {
}
