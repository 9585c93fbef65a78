/*
 * Holds two permission name strings as constants in a nested final class with no other members.
 */
package ir.braderex.novinvisit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ir.braderex.novinvisit.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="ir.braderex.googlemaps.permission.MAPS_RECEIVE";
  }
}
