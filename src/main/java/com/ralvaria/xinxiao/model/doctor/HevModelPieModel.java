/*
 * Plain holder pairing a float percent, 0 by default, with a name; both are public and set
 * directly.
 */
package com.ralvaria.xinxiao.model.doctor;

public class HevModelPieModel {
 public float percent=0;
 public String name;
}
