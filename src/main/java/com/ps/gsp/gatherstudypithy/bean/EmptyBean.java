/*
 * A class with no fields or methods; its instances carry no data.
 */
package com.ps.gsp.gatherstudypithy.bean;

public class EmptyBean {
}
